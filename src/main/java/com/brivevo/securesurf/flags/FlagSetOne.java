/*
 * Returns five fixed flags as the strings "true" or "false"; only getFlagTwo yields "false".
 */
package com.brivevo.securesurf.flags;

public class FlagSetOne {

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

}
