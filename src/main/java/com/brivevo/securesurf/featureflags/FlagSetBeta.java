/*
 * Seventeen getters return constant text, "true" or "false", not booleans, so callers need to
 * compare or parse it.
 */
package com.brivevo.securesurf.featureflags;

public class FlagSetBeta
{
	public String getFlag01() { return "true"; }
	/**
	 * Flags 02, 03, 04, 07, 10 and 17 return "false"; all the others return "true".
	 */
	public String getFlag02() { return "false"; }
	public String getFlag03() { return "false"; }
	public String getFlag04() { return "false"; }
	public String getFlag05() { return "true"; }
	public String getFlag06() { return "true"; }
	public String getFlag07() { return "false"; }
	public String getFlag08() { return "true"; }
	public String getFlag09() { return "true"; }
	public String getFlag10() { return "false"; }
	public String getFlag11() { return "true"; }
	public String getFlag12() { return "true"; }
	public String getFlag13() { return "true"; }
	public String getFlag14() { return "true"; }
	public String getFlag15() { return "true"; }
	public String getFlag16() { return "true"; }
	/**
	 * Only Beta has a getFlag17; Alpha stops at 16 and Gamma at 13.
	 */
	public String getFlag17() { return "false"; }
}
