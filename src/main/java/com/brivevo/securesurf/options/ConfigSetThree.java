/*
 * Returns nine fixed options, each of them the string "true" rather than a boolean. No state is
 * held and nothing is computed, so callers comparing the text always see "true".
 */
package com.brivevo.securesurf.options;

public class ConfigSetThree {

    public String getOptionOne() {
        return "true";
    }
    public String getOptionTwo() {
        return "true";
    }
    public String getOptionThree() {
        return "true";
    }
    public String getOptionFour() {
        return "true";
    }
    public String getOptionFive() {
        return "true";
    }
    public String getOptionSix() {
        return "true";
    }
    public String getOptionSeven() {
        return "true";
    }
    public String getOptionEight() {
        return "true";
    }
    public String getOptionNine() {
        return "true";
    }
}
