/*
 * Returns ten fixed flags as the strings "true" or "false" rather than booleans, with no state or
 * computation. Only getFlagTwo and getFlagEight return "false"; every other getter returns "true".
 */
package com.brivevo.securesurf.flags;

public class FlagSetThree {
    public String getFlagOne() {
        return "true";
    }
    public String getFlagTwo() {
        return "false";
    }
    public String getFlagThree() {
        return "true";
    }
    public String getFlagFour() {
        return "true";
    }
    public String getFlagFive() {
        return "true";
    }
    public String getFlagSix() {
        return "true";
    }
    public String getFlagSeven() {
        return "true";
    }
    public String getFlagEight() {
        return "false";
    }
    public String getFlagNine() {
        return "true";
    }
    public String getFlagTen() {
        return "true";
    }
}
