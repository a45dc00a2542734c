package com.brivevo.securesurf.config;

/**
 * Each check tests for exact equality with fixed state numbers: 1 and 6 disconnected, 2 testing
 * the servers, 3 connecting, 4 connected, 5 disconnecting.
 */
public class StateChecks
{
	public static boolean isConnected(final int currentState) {
		return currentState == 4;
	}
	public static boolean isConnecting(final int currentState) {
		return currentState == 3;
	}
	/**
	 * True for either 1 or 6. Any other value, including 0 or negative numbers, gives false.
	 */
	public static boolean isDisconnected(final int currentState) {
		return (currentState == 1) || (currentState == 6);
	}
	public static boolean isDisconnecting(final int currentState) {
		return currentState == 5;
	}
	public static boolean isTesting(final int currentState) {
		return currentState == 2;
	}
}
