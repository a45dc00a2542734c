/*
 * Five getters return fixed strings, not booleans; only getProbe03 returns "false", and the rest
 * return "true".
 */
package com.brivevo.securesurf.probes;

public class ProbeFlagsGamma
{
    public String getProbe01()
    {
        return "true";
    }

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
        return "true";
    }

    public String getProbe05()
    {
        return "true";
    }
}
