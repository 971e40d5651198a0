/*
 * Stand-in for the mediation listener type com.google.android.gms.internal.zzez of Google Play
 * services ads (not served on Maven Central). The app's code only passes it along and calls none
 * of its members, so it holds none: the ads service is not rebuilt.
 */
package com.google.android.gms.internal;

public interface zzez {
}
