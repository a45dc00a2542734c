/*
 * Returns seven fixed options as the strings "true" or "false" rather than booleans; only
 * getOptionThree and getOptionSix return "false", and the rest return "true".
 */
package com.brivevo.securesurf.options;

public class ConfigSetOne {

    public String getOptionOne() {
        return "true";
    }
    public String getOptionTwo() {
        return "true";
    }
    public String getOptionThree() {
        return "false";
    }

    public String getOptionFour() {
        return "true";
    }
    public String getOptionFive() {
        return "true";
    }
    public String getOptionSix() {
        return "false";
    }
    public String getOptionSeven() {
        return "true";
    }
}
