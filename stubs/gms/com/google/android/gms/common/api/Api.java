// Stand-in for the Google Play services client: an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
