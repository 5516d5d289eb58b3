package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.os.AsyncTask;

import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.players.exo.utils.LogUtils;
import co.virendra.smart.vvplayer.manager.CryptoManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class EncryptUtil {

    private static final int DEFAULT_SIZE = 2000000;// 2 Mb

    /**
     * Crypt data in encrypt mode from bytes in passed file and write
     * output ciphered data at same file.
     *
     * @param readFile File
     * @return passed file, or null when it could not be encrypted
     */
    private File doEncryptByCipher(
            final Context context,
            final File readFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(readFile);

            File cacheFile = new File(context.getCacheDir(), ".temp");

            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(cacheFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, CryptoManager.getInstance(context).getEncryptCipher());
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, len);
            }
            cipherOutputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            fileInputStream.close();

            copy(cacheFile, readFile);

            cacheFile.delete();

            return readFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(fileInputStream);
            close(fileOutputStream);
        }

        return null;
    }

    /**
     * Crypt data in normal mode from bytes in passed file and write
     * output ciphered data at same file.
     *
     * @param readFile File
     * @return passed file, or null when it could not be encrypted
     */
    private File doEncrypt(
            final Context context,
            final File readFile) {
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(readFile);

            File cacheFile = new File(context.getCacheDir(), ".temp");

            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            fileOutputStream = new FileOutputStream(
                    cacheFile);

            int read;

            byte[] buffer = new byte[DEFAULT_SIZE];

            while ((read = inputStream.read(buffer, 0, DEFAULT_SIZE)) != -1) {
                byte[] buff = new byte[read];

                for (int i = 0; i < buff.length; i++) {
                    buff[i] = (byte) (buffer[i] ^ Constant.CipherKey);
                }

                fileOutputStream.write(buff, 0, buff.length);
                LogUtils.log("EncryptUtil :: encryption " + new Util().bytesIntoHumanReadable(cacheFile.length()) + "/" + new Util().bytesIntoHumanReadable(readFile.length()));
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

            copy(cacheFile, readFile);

            cacheFile.delete();
            return readFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(inputStream);
            close(fileOutputStream);
        }
        return null;
    }

    public void copy(File in, File out)
            throws IOException {
        try (InputStream fis = new FileInputStream(in);
             OutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[DEFAULT_SIZE];
            int i = 0;
            while ((i = fis.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Crypt data in decrypt mode from bytes in passed file and write output
     * unciphered data inside cache folder.
     * Note: the file entered will not be overwritten!
     *
     * @param encryptedFile File file to be deciphered
     * @return File pointer to deciphered file, or null when it could not be deciphered
     */
    private File doDecrypt(
            final Context context,
            final File encryptedFile,
            final File decryptFile,
            EDFinishedListener edFinishedListener) {

        long encryptedFileSize = encryptedFile.length();
        File outputFile;
        if (decryptFile == null) {
            outputFile = new File(context.getCacheDir(), ".temp");
        } else {
            outputFile = decryptFile;
        }
        if (outputFile.exists()) {
            outputFile.deleteOnExit();
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            inputStream = new FileInputStream(encryptedFile);
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[DEFAULT_SIZE];

            //read, decrypt and write data at buffer-sized pieces
            int streamLength;
            while ((streamLength = inputStream.read(buffer, 0, DEFAULT_SIZE)) != -1) {
                byte[] buff = new byte[streamLength];
                for (int i = 0; i < buff.length; i++) {
                    buff[i] = (byte) (buffer[i] ^ Constant.CipherKey);
                }
                outputStream.write(buff, 0, buff.length);
                if (edFinishedListener != null) {
                    edFinishedListener.onProgress(encryptedFileSize, outputFile.length());
                    if (edFinishedListener.isCanceled()) {
                        break;
                    }
                }
                LogUtils.log("EncryptUtil :: decryption " + new Util().bytesIntoHumanReadable(outputFile.length()) + "/" + new Util().bytesIntoHumanReadable(encryptedFileSize));
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close(); // don't forget to close your streams
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return outputFile;
    }

    /**
     * Crypt data in decrypt mode from bytes in passed file and write
     * output deciphered data to decryptFile, or to a temporary file in
     * the cache folder when none is given.
     *
     * @param readFile File to be deciphered
     * @return File pointer to deciphered file, or null when it could not be deciphered
     */
    private File doDecryptByCipher(
            final Context context,
            final File readFile,
            final File decryptFile,
            EDFinishedListener edFinishedListener
    ) {
        long encryptedFileSize = readFile.length();
        File outputFile;
        if (decryptFile != null) {
            outputFile = decryptFile;
        } else {
            outputFile = new File(context.getCacheDir(), ".temp");
        }
        if (outputFile.exists()) {
            outputFile.deleteOnExit();
        }
        InputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            fileInputStream = new FileInputStream(readFile);
            fileOutputStream = new FileOutputStream(outputFile);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, CryptoManager.getInstance(context).getDecryptCipher());
            byte[] buffer = new byte[1024 * 1024];
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, len);
                if (edFinishedListener != null) {
                    edFinishedListener.onProgress(encryptedFileSize, outputFile.length());
                    if (edFinishedListener.isCanceled()) {
                        break;
                    }
                }
            }
            fileInputStream.close();
            cipherOutputStream.close();
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(fileInputStream);
            close(fileOutputStream);
        }

        return outputFile;
    }

    public void encryptByCipher(final Context context, final File readFile, final EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: encryption ByCipher start");
        (new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(final Void... unused) {
                return doEncryptByCipher(context, readFile);
            }

            @Override
            protected void onPostExecute(final File file) {
                super.onPostExecute(file);
                LogUtils.log("EncryptUtil :: encryption done");
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }).execute();
    }

    /**
     * Start an async task to encrypt the provided file bytes
     *
     * @param context            The application context
     * @param readFile           The file to encrypt
     * @param edFinishedListener Listener to be called when the work is done
     */
    public void encrypt(
            final Context context,
            final File readFile,
            final EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: encryption start");
        (new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(final Void... unused) {
                return doEncrypt(context, readFile);
            }

            @Override
            protected void onPostExecute(final File file) {
                super.onPostExecute(file);
                LogUtils.log("EncryptUtil :: encryption done");
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }).execute();
    }

    /**
     * Generate async task to decrypt the provided file bytes
     *
     * @param context       The application context
     * @param encryptedFile The file to decrypt
     * @param listener      Listener to be called when the work is done
     * @return AsyncTask generated task
     */
    public AsyncTask decrypt(
            final Context context,
            final File encryptedFile,
            final EDFinishedListener listener) {
        return decrypt(context, encryptedFile, null, listener);
    }

    /**
     * Generate async task to decrypt the provided file bytes
     *
     * @param context            The application context
     * @param encryptedFile      The file to decrypt
     * @param decryptFile        The output file, or null for a temporary cache file
     * @param edFinishedListener Listener to be called when the work is done
     * @return AsyncTask generated task
     */
    public AsyncTask decrypt(
            final Context context,
            final File encryptedFile,
            final File decryptFile,
            final EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: decryption start");
        return (new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(final Void... unused) {
                return doDecrypt(context, encryptedFile, decryptFile, edFinishedListener);
            }

            @Override
            protected void onPostExecute(final File file) {
                LogUtils.log("EncryptUtil :: decryption done");
                super.onPostExecute(file);
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }).execute();
    }

    /**
     * Generate async task to decrypt the provided file bytes by CypherStream
     *
     * @param context            The application context
     * @param encryptedFile      The file to decrypt
     * @param decryptFile        The output file, or null for a temporary cache file
     * @param edFinishedListener Listener to be called when the work is done
     * @return AsyncTask generated task
     */
    public AsyncTask decryptByCipher(
            final Context context,
            final File encryptedFile,
            final File decryptFile,
            final EDFinishedListener edFinishedListener) {
        LogUtils.log("EncryptUtil :: decryption start");
        return (new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(final Void... unused) {
                return doDecryptByCipher(context, encryptedFile, decryptFile, edFinishedListener);
            }

            @Override
            protected void onPostExecute(final File file) {
                LogUtils.log("EncryptUtil :: decryption done");
                super.onPostExecute(file);
                if (edFinishedListener != null) {
                    edFinishedListener.onFinished(file);
                }
            }
        }).execute();
    }


    /**
     * Delete Cache
     *
     * @param context - The application context
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);
        } catch (Exception e) {
        }
    }

    /**
     * @param dir - Directory to be cleared up
     * @return Delete file directory
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return dir.delete();
    }
}
