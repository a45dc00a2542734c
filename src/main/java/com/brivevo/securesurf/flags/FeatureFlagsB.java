/*
 * Supplies fifteen fixed feature values as strings; each getter returns the literal "true" or
 * "false" and reads no state, so any instance gives the same answers and callers receive text, not
 * booleans.
 */
package com.brivevo.securesurf.flags;

public class FeatureFlagsB {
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
        return "true";
    }

    public String getFlag7() {
        return "true";
    }

    public String getFlag8() {
        return "true";
    }

    public String getFlag9() {
        return "true";
    }

    public String getFlag10() {
        return "false";
    }


    /**
     * Getters 11 to 15 follow the same pattern; the number in the method name is the only key, so
     * renumbering a getter changes what its callers receive.
     */
    public String getFlag11() {
        return "true";
    }

    public String getFlag12() {
        return "true";
    }

    public String getFlag13() {
        return "true";
    }

    public String getFlag14() {
        return "true";
    }

    public String getFlag15() {
        return "false";
    }
}
