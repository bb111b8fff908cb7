/*
 * Stand-in for Google Play services' Scope (com.google.android.gms.common.api), not served on
 * Maven Central: an OAuth scope a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
