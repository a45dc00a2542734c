package com.brivevo.securesurf.config;

/**
 * Each check tests for exact equality with fixed state numbers.
 */
public class StateChecks
{
	public static boolean isState4(final int currentState) {
		return currentState == 4;
	}
	public static boolean isState3(final int currentState) {
		return currentState == 3;
	}
	/**
	 * True for either 1 or 6. Any other value, including 0 or negative numbers, gives false.
	 */
	public static boolean isState1Or6(final int currentState) {
		return (currentState == 1) || (currentState == 6);
	}
	public static boolean isState5(final int currentState) {
		return currentState == 5;
	}
	public static boolean isState2(final int currentState) {
		return currentState == 2;
	}
}
