/*
 * Stand-in for Google Mobile Ads' com.google.ads.mediation.AbstractAdViewAdapter, under the name
 * app/ui's ExtrasMediationAdapter gives it (Google Play services ads, not served on Maven Central):
 * only the extras hook that adapter overrides. No ad is loaded or shown.
 */
package app.ui;

import android.os.Bundle;

public abstract class AdExtrasBase {

    protected abstract Bundle buildExtras(Bundle mediationExtras, Bundle serverParameters);
}
