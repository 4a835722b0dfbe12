/*
 * Encodes byte arrays as Base64 text using the Android codec, either in the default form with line
 * breaks or in a URL-safe form on one line.
 */
package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {
    public static String encode(byte[] input) {
        if (input == null) {
            return null;
        }
        // Null input yields null instead of throwing.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    public static String encodeUrlSafe(byte[] input) {
        return input == null ? null : Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
