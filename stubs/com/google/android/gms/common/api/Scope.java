/*
 * Stand-in for Google Play services' Scope (sign-in services are not served, see GoogleApiClient):
 * the type of a scope that a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
