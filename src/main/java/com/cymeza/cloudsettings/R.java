package com.cymeza.cloudsettings;

/**
 * Wrapper for resource id
 */
public final class R
{
    public static final class string
    {
        public static final int app_name = 0x7f07008f;
    }
}
