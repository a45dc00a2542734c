/*
 * Supplies fixed debug flags as text. Each getter returns the literal string "true" or "false"
 * rather than a boolean, so callers must compare or parse the text. Nothing is stored or computed;
 * of the thirteen getters, seven return "true" and six return "false".
 */
package com.brivevo.securesurf.debug;

public class DebugSetOne {
    public String getDebugFlagOne() {
        return "true";
    }
    public String getDebugFlagTwo() {
        return "true";
    }
    public String getDebugFlagThree() {
        return "false";
    }
    public String getDebugFlagFour() {
        return "false";
    }
    public String getDebugFlagFive() {
        return "false";
    }
    public String getDebugFlagSix() {
        return "true";
    }
    public String getDebugFlagSeven() {
        return "false";
    }
    public String getDebugFlagEight() {
        return "true";
    }
    public String getDebugFlagNine() {
        return "false";
    }
    public String getDebugFlagTen() {
        return "false";
    }
    public String getDebugFlagEleven() {
        return "true";
    }
    public String getDebugFlagTwelve() {
        return "true";
    }
    public String getDebugFlagThirteen() {
        return "true";
    }
}
