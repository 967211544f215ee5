package com.ralvilor.mahjong;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service for the APK expansion files. The public key and salt
 * are supplied at runtime through the static setters.
 */
public class GlDownloaderService extends DownloaderService {
    // Public key of the publisher account, set at runtime
    public static String BASE64_PUBLIC_KEY;
    // Salt for the license obfuscator, set at runtime
    public static byte[] SALT;

    /**
     * Must be called before the service starts; until then getPublicKey returns null.
     */
    public static void setPublicKey(String key) {
        BASE64_PUBLIC_KEY = key;
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    /**
     * The array is stored as passed, so later changes by the caller are seen by getSALT.
     */
    public static void setSALT(byte[] save) {
        SALT = save;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return WkDownloaderReceiver.class.getName();
    }
}
