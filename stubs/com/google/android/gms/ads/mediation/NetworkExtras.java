/*
 * Stand-in for Google Mobile Ads' NetworkExtras (Google Play services ads, not served on Maven
 * Central). A marker type only: the ads service is not rebuilt.
 */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
