/*
 * Stand-in for Google Play services' Scope: the name of an OAuth scope.
 */
package com.google.android.gms.common.api;

public class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
