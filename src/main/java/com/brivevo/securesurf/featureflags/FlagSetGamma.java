/*
 * Thirteen getters return fixed "true" or "false" strings; only flags 02, 03, 04 and 11 return
 * "false".
 */
package com.brivevo.securesurf.featureflags;

public class FlagSetGamma
{
	public String getFlag01() { return "true"; }
	public String getFlag02() { return "false"; }
	public String getFlag03() { return "false"; }
	public String getFlag04() { return "false"; }
	public String getFlag05() { return "true"; }
	public String getFlag06() { return "true"; }
	public String getFlag07() { return "true"; }
	public String getFlag08() { return "true"; }
	public String getFlag09() { return "true"; }
	public String getFlag10() { return "true"; }
	/**
	 * Flag 11 is "false" here, while Alpha and Beta return "true" for it.
	 */
	public String getFlag11() { return "false"; }
	public String getFlag12() { return "true"; }
	/**
	 * This is the last getter; this set has no flags 14 to 17.
	 */
	public String getFlag13() { return "true"; }
}
