package app.ui;

/**
 * Listener notified when an ad fails to load.
 */
@Deprecated
public interface AdFailureListener
{
    /**
     * A method called when an ad has failed to load.
     *
     * @param mediationAdapter The mediation adapter that issued this callback.
     * @param errorCode        The error code explaining the failure.
     */
    void onFailedToReceiveAd(MediationLoader<?, ?> mediationAdapter, AdRequest.AdErrorCode errorCode);
}
