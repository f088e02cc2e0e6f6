package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (sign-in is not served here).
 */
public class ConnectionResult {
}
