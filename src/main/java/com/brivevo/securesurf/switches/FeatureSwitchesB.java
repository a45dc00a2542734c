/*
 * Supplies five fixed switch values; each getter returns the literal "true" or "false" and reads
 * no state.
 */
package com.brivevo.securesurf.switches;

public class FeatureSwitchesB {
    public String getFlag1() {
        return "true";
    }

    public String getFlag2() {
        return "true";
    }

    public String getFlag3() {
        return "false";
    }

    public String getFlag4() {
        return "true";
    }

    public String getFlag5() {
        return "false";
    }
}
