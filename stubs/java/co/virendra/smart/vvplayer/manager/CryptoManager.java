// Stand-in for the player library's CryptoManager: AES ciphers with one key and IV kept in SharedPreferences.
package co.virendra.smart.vvplayer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoManager {
    private final byte[] key;
    private final byte[] iv;

    private CryptoManager(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("crypto_manager", Context.MODE_PRIVATE);
        key = load(prefs, "key");
        iv = load(prefs, "iv");
    }

    public static CryptoManager getInstance(Context context) {
        return new CryptoManager(context);
    }

    public Cipher getEncryptCipher() {
        return cipher(Cipher.ENCRYPT_MODE);
    }

    public Cipher getDecryptCipher() {
        return cipher(Cipher.DECRYPT_MODE);
    }

    private Cipher cipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads 16 bytes saved under name, creating and saving random ones on first use. */
    private static synchronized byte[] load(SharedPreferences prefs, String name) {
        String saved = prefs.getString(name, null);
        if (saved != null) {
            return Base64.decode(saved, Base64.NO_WRAP);
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        prefs.edit().putString(name, Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
        return bytes;
    }
}
