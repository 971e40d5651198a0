/*
 * Stand-in for Google Mobile Ads' com.google.ads.AdRequest, under the name app/ui's mediation
 * copies give it (Google Play services ads, not served on Maven Central). Only the error code type
 * that AdFailureListener names; no code picks a code, so none is listed. No ad is requested.
 */
package app.ui;

public final class AdRequest {

    public enum AdErrorCode {
    }

    private AdRequest() {
    }
}
