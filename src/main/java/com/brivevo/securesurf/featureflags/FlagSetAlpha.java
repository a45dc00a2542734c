/*
 * Sixteen getters return fixed strings instead of booleans, so callers must compare or parse the
 * text.
 */
package com.brivevo.securesurf.featureflags;

public class FlagSetAlpha
{
	public String getFlag01() { return "true"; }
	public String getFlag02() { return "true"; }
	public String getFlag03() { return "true"; }
	public String getFlag04() { return "true"; }
	public String getFlag05() { return "true"; }
	public String getFlag06() { return "true"; }
	public String getFlag07() { return "true"; }
	/**
	 * Flag08 is the only getter here that returns "false"; Boolean.parseBoolean turns it into
	 * false and every other getter into true.
	 */
	public String getFlag08() { return "false"; }
	public String getFlag09() { return "true"; }
	public String getFlag10() { return "true"; }
	public String getFlag11() { return "true"; }
	public String getFlag12() { return "true"; }
	public String getFlag13() { return "true"; }
	public String getFlag14() { return "true"; }
	public String getFlag15() { return "true"; }
	public String getFlag16() { return "true"; }
}
