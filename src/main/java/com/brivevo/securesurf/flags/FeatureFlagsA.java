/*
 * Supplies ten fixed feature values as strings; each getter returns the literal "true" or "false",
 * reads no state and takes no input, so every instance answers the same way and a change means
 * editing a literal.
 */
package com.brivevo.securesurf.flags;

public class FeatureFlagsA {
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
        return "true";
    }

    public String getFlag6() {
        return "false";
    }

    public String getFlag7() {
        return "true";
    }

    public String getFlag8() {
        return "false";
    }

    public String getFlag9() {
        return "false";
    }

    public String getFlag10() {
        return "false";
    }
}
