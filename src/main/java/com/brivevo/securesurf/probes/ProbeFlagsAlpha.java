/*
 * Nine getters each return a constant string that callers must parse, not a boolean. Probes 01,
 * 03, 06, 08 and 09 give "true", and probes 02, 04, 05 and 07 give "false".
 */
package com.brivevo.securesurf.probes;

public class ProbeFlagsAlpha
{
    public String getProbe01()
    {
        return "true";
    }

    public String getProbe02()
    {
        return "false";
    }

    public String getProbe03()
    {
        return "true";
    }

    public String getProbe04()
    {
        return "false";
    }

    public String getProbe05()
    {
        return "false";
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
}
