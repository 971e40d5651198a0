/*
 * Stand-in for Google Mobile Ads' com.google.ads.mediation.MediationServerParameters, under the
 * name app/ui's mediation copies give it (Google Play services ads, not served on Maven Central):
 * the base of a mediation configuration's parameters and the annotation that names each field.
 */
package app.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class ServerParameters {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Param {
        String name();

        boolean required() default true;
    }
}
