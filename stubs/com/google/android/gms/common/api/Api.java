/*
 * Stand-in for Google Play services' Api (sign-in services are not served, see GoogleApiClient):
 * names an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
