/*
 * Stand-in for SCBFactory of Star Micronics' StarIO Extension (starioextension), whose old API
 * (SCBFactory, ISCBBuilder, StarIoExtManagerListener with did... methods) is not served on Maven
 * Central. It makes the command builder; only the Star emulation is used here.
 */
package com.starmicronics.starioextension.commandbuilder;

public class SCBFactory {

    public enum Emulation {
        Star
    }

    public static ISCBBuilder createBuilder(Emulation emulation) {
        return new StarRasterBuilder();
    }
}
