package app.ui;

import com.google.android.gms.internal.zzez;

/**
 * Mediation adapter that receives a load request with its server and additional parameters.
 *
 * @param <ADDITIONAL_PARAMETERS> type of the additional parameters passed to the mediation adapter
 * @param <SERVER_PARAMETERS>     type of the parameters associated with a mediation configuration.
 */
@SuppressWarnings("unused")
@Deprecated
public interface MediationLoader<ADDITIONAL_PARAMETERS extends AdNetworkExtras, SERVER_PARAMETERS extends ServerParameters> extends MediationSpec<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    /**
     * @param callback             zzez object.
     * @param serverParameters     parameters of the mediation configuration.
     * @param additionalParameters additional parameters.
     */
    void loadAd(
            zzez callback,
            ServerParameters serverParameters,
            AdNetworkExtras additionalParameters);
} //MediationLoader
