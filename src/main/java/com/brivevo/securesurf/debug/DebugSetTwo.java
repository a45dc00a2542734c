/*
 * Supplies eighteen fixed debug flags as the text "true" or "false", never as booleans, so callers
 * must compare or parse the string. No state is kept and nothing is computed, so each call returns
 * the same value.
 */
package com.brivevo.securesurf.debug;

public class DebugSetTwo {
    /**
     * One of exactly two getters here that return "false"; the other is getDebugFlagFifteen.
     */
    public String getDebugFlagOne() {
        return "false";
    }
    public String getDebugFlagTwo() {
        return "true";
    }
    public String getDebugFlagThree() {
        return "true";
    }
    public String getDebugFlagFour() {
        return "true";
    }
    public String getDebugFlagFive() {
        return "true";
    }
    public String getDebugFlagSix() {
        return "true";
    }
    public String getDebugFlagSeven() {
        return "true";
    }
    public String getDebugFlagEight() {
        return "true";
    }
    public String getDebugFlagNine() {
        return "true";
    }
    public String getDebugFlagTen() {
        return "true";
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
    public String getDebugFlagFourteen() {
        return "true";
    }
    /**
     * The second "false" flag in this set, alongside getDebugFlagOne; all the others return
     * "true".
     */
    public String getDebugFlagFifteen() {
        return "false";
    }
    public String getDebugFlagSixteen() {
        return "true";
    }
    public String getDebugFlagSeventeen() {
        return "true";
    }
    public String getDebugFlagEighteen() {
        return "true";
    }
}
