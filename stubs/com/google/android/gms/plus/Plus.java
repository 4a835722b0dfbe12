/*
 * Stand-in for Google+ sign-in (not served; sign-in services are not rebuilt): the API and scope
 * that a GoogleApiClient is built with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
}
