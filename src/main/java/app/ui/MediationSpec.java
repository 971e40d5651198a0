package app.ui;

/**
 * Specifies the 'Additional Parameters' and 'Server Parameters' classes of a mediation adapter.
 *
 * @param <ADDITIONAL_PARAMETERS> type of the additional parameters passed to the mediation adapter
 * @param <SERVER_PARAMETERS>     type of the parameters associated with a mediation configuration.
 */
@Deprecated
@SuppressWarnings("unused")
public interface MediationSpec<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS extends ServerParameters> {

    /**
     * Returns the class used to represent the additional parameters.
     */
    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersClass();

    /**
     * Returns the class used to represent the server parameters.
     */
    Class<SERVER_PARAMETERS> getServerParametersClass();

}
