/*
 * Returns six fixed options as the text "true" or "false"; getOptionTwo and getOptionFour return
 * "false", and the other four return "true".
 */
package com.brivevo.securesurf.options;

public class ConfigSetTwo {
    public String getOptionOne() {
        return "true";
    }
    public String getOptionTwo() {
        return "false";
    }
    public String getOptionThree() {
        return "true";
    }

    public String getOptionFour() {
        return "false";
    }

    public String getOptionFive() {
        return "true";
    }

    public String getOptionSix() {
        return "true";
    }

}
