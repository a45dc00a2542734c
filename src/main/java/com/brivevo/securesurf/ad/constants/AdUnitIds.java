/*
 * Supplies fixed ad unit identifier strings through static getters; each call returns a literal
 * and holds no state.
 */
package com.brivevo.securesurf.ad.constants;

public class AdUnitIds {

    public static String getPrimaryAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    public static String getEmptyAdUnitId() {
        return "";
    }

    public static String getSecondaryAdUnitId() {
        return "ca-app-pub-0000000000000000/1111111111";
    }
}
