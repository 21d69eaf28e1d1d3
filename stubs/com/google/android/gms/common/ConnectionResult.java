/*
 * Stand-in for Google Play services' connection result (com.google.android.gms.common.ConnectionResult):
 * only the type that a connection-failure listener receives.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
