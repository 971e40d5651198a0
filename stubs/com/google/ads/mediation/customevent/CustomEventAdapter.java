/*
 * Stand-in for Google Mobile Ads' CustomEventAdapter (Google Play services ads, not served on
 * Maven Central). The app's code only keeps a reference to one and calls none of its members, so
 * it holds none: the ads service is not rebuilt.
 */
package com.google.ads.mediation.customevent;

public final class CustomEventAdapter {
}
