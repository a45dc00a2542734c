/*
 * Sixteen getters return constant strings instead of booleans. Probes 01, 03, 04, 07, 11 and 15
 * return "false", and the other ten return "true".
 */
package com.brivevo.securesurf.probes;

public class ProbeFlagsBeta
{
    /**
     * Beta's probe 01 is "false", while Alpha and Gamma return "true" for it.
     */
    public String getProbe01()
    {
        return "false";
    }

    /**
     * Probe 02 goes the other way: it is "true" here and in Gamma, but "false" in Alpha.
     */
    public String getProbe02()
    {
        return "true";
    }

    public String getProbe03()
    {
        return "false";
    }

    public String getProbe04()
    {
        return "false";
    }

    public String getProbe05()
    {
        return "true";
    }

    public String getProbe06()
    {
        return "true";
    }

    public String getProbe07()
    {
        return "false";
    }

    public String getProbe08()
    {
        return "true";
    }

    public String getProbe09()
    {
        return "true";
    }

    public String getProbe10()
    {
        return "true";
    }

    public String getProbe11()
    {
        return "false";
    }

    public String getProbe12()
    {
        return "true";
    }

    public String getProbe13()
    {
        return "true";
    }

    public String getProbe14()
    {
        return "true";
    }

    public String getProbe15()
    {
        return "false";
    }

    /**
     * This is the last getter; only this probe set reaches 16.
     */
    public String getProbe16()
    {
        return "true";
    }
}
