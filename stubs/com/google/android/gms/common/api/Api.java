/*
 * Stand-in for Google Play services' Api (sign-in services are not served, see GoogleApiClient):
 * the type of an API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
}
