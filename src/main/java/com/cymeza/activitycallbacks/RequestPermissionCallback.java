package com.cymeza.activitycallbacks;

/**
 * Receives the answer to a permission request registered under its request code.
 */
public interface RequestPermissionCallback {
    void Call(String[] permissions, int[] grantResult);
}
