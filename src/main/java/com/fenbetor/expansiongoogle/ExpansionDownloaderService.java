/*
 * The library's DownloaderService calls these two getters for its licence check. In
 * ExpansionDownloaderTest that check ends in STATE_FAILED_UNLICENSED.
 */
package com.fenbetor.expansiongoogle;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's download service for its APK expansion files; the library's DownloaderService does
 * the work, with the licence key and salt given here.
 */
public class ExpansionDownloaderService extends DownloaderService
{
    // The app's public licence key (Base64) from the Google Play console.
    private static final String BASE64_PUBLIC_KEY = "YOUR_LVL_PUBLIC_KEY";
    // The salt for the licence check's stored answers: the app's own random bytes.
    private static final byte[] SALT = "YOUR_LVL_SALT".getBytes();

    @Override
    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT()
    {
        // The same static array is returned on every call, so a caller that changed it would
        // change every later check.
        return SALT;
    }
}
