/*
 * Stand-in for Google Mobile Ads' MediationBannerAdapter (Google Play services ads, not served on
 * Maven Central). The app's code calls none of its members, so it holds none: the ads service is
 * not rebuilt.
 */
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
