/*
 * App-wide fixed values: waits, page size, the byte XOR key used by EncryptUtil, and the suffixes
 * and hidden folder name for downloaded files.
 */
package co.lorrefen.study.trend1.util;

public class Constant {
    public final static int splashScreenWaitingTime = 3000;
    public final static int otpWaitingTime = 60;
    public static final int pageItemSize = 10;
    public static final int CipherKey = 10;
    public static final String PDF_EXTENSION = ".mp3";
    public static final String VIDEO_EXTENSION = ".doc";
    public static final String HIDDEN_FOLDER_NAME = ".SampleUserV19";
}
