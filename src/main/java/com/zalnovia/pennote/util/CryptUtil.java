/*
 * Returns the MD5 digest of a string as lowercase hex, two digits per byte (32 characters); if the
 * platform has no MD5 provider it logs the error and returns an empty string.
 */
package com.zalnovia.pennote.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil {
    private static final String LOG_TAG = CryptUtil.class.getName();

    public static String getMD5(final String msg) {
        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(msg.getBytes());
            byte[] messageDigest1 = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest1) {
                // Masking with 0xFF maps a negative byte such as -1 to 255, giving "ff"; the loop
                // pads one-digit results, so 10 becomes "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return "";
    }
}
