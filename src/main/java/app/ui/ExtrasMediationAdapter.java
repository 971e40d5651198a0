/*
 * Fills the extras bundle for banner, interstitial and native mediation requests from the server
 * parameters.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;

/**
 * Mediation adapter that fills the ad request extras from the server parameters.
 */
public final class ExtrasMediationAdapter extends AdExtrasBase implements MediationBannerAdapter,
        MediationInterstitialAdapter,
        MediationNativeAdapter {



    /** {@inheritDoc} */
    @Override
    protected Bundle buildExtras(final Bundle mediationExtras, final Bundle serverParameters) {

        // When the caller passes a bundle, it is changed in place and returned; a new Bundle is
        // used only when it is null. adJson is copied only when non-empty, and _noRefresh is
        // always set to true.
        Bundle b = mediationExtras != null ? mediationExtras : new Bundle();


        b.putInt("", 1);
        b.putString("", serverParameters.getString(""));

        if (!TextUtils.isEmpty(serverParameters.getString("adJson"))) {
            b.putString("", serverParameters.getString("adJson"));
        }

        b.putBoolean("_noRefresh", true);
        return b;
    }


}
