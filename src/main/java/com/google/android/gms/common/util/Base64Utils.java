package com.google.android.gms.common.util;

import android.util.Base64;

public final class Base64Utils {
    public static String encode(byte[] input) {
        if (input == null) {
            return null;
        }
        // Null input yields null instead of throwing. Flag 0 is Base64.DEFAULT.
        return Base64.encodeToString(input, 0);
    }

    public static String encodeUrlSafe(byte[] input) {
        return input == null ? null : Base64.encodeToString(input, 10);
    }
}
