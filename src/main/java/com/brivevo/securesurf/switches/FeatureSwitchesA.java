package com.brivevo.securesurf.switches;

/**
 * Supplies fifteen fixed switch values as strings; each getter returns the literal "true" or
 * "false" with no state or input, so every instance answers the same way and callers receive text
 * to compare, not booleans.
 */
public class FeatureSwitchesA {
    public String getFlag1() {
        return "true";
    }

    public String getFlag2() {
        return "true";
    }

    public String getFlag3() {
        return "true";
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
        return "true";
    }

    public String getFlag10() {
        return "false";
    }

    /**
     * Getters 11 to 15 follow the same pattern; the number in the method name is the only key, so
     * renumbering changes what callers receive.
     */
    public String getFlag11() {
        return "false";
    }

    public String getFlag12() {
        return "false";
    }

    public String getFlag13() {
        return "true";
    }

    public String getFlag14() {
        return "false";
    }

    public String getFlag15() {
        return "false";
    }
}
