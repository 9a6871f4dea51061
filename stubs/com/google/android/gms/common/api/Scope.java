// Stand-in for Google Play services' OAuth scope token, passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {
}
