/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the status codes that
 * GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
