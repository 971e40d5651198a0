package app.ui;

/**
 * Parameters holding a label and a class name with an optional parameter.
 *
 */

public final class CommandArgument extends ServerParameters {

    /* The label parameter */
    @ServerParameters.Param(name = "label", required = true)
    public String label;

    /* The className parameter*/
    @ServerParameters.Param(name = "class_name", required = true)
    public String className;

    /* Optional parameter field */
    @ServerParameters.Param(name = "parameter", required = false)
    public String parameter = null;

}
