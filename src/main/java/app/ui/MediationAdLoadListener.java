package app.ui;

import com.google.android.gms.internal.zzez;

/**
 * Mediation listener notified when an ad has loaded.
 */
@Deprecated
public interface MediationAdLoadListener<ADDITIONAL_PARAMETERS extends AdNetworkExtras, SERVER_PARAMETERS extends ServerParameters> extends MediationSpec<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS>
{
    /**
     * A method called when an ad has been loaded.
     *
     * @param mediationAdapter The mediation adapter that issued this callback.
     */
    public void onAdLoaded(zzez mediationAdapter, ServerParameters serverParameters, AdNetworkExtras extras);
}
