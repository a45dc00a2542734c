/*
 * Returns thirteen fixed flags as the strings "true" or "false", with no stored state, so callers
 * must compare the text. Flags One to Four, Eleven and Twelve return "false"; Five to Ten and
 * Thirteen return "true".
 */
package com.brivevo.securesurf.flags;

public class FlagSetTwo {
    public String getFlagOne() {
        return "false";
    }
    public String getFlagTwo() {
        return "false";
    }
    public String getFlagThree() {
        return "false";
    }
    public String getFlagFour() {
        return "false";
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
        return "true";
    }
    public String getFlagNine() {
        return "true";
    }
    public String getFlagTen() {
        return "true";
    }
    public String getFlagEleven() {
        return "false";
    }
    public String getFlagTwelve() {
        return "false";
    }
    public String getFlagThirteen() {
        return "true";
    }
}
