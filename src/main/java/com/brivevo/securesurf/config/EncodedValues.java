/*
 * Three pairs of public, non-final static strings, each pairing a Base64 text with a hex text; any
 * code may reassign them.
 */
package com.brivevo.securesurf.config;

public class EncodedValues
{
	public static 	String firstBase64 	= "3yXdaNYH37ZVSbUNFyjxzg==";
	public static 	String firstHex 	= "0724ca0fd38e9db9";
	public static 	String secondBase64 	= "qy3RhEdKXmhtgqVqqQoNpA==";
	public static 	String secondHex 	= "c684e4b669c8c784";
	public static 	String thirdBase64 	= "D3Cit3LqQElMD9LseFaMdA==";
	public static 	String thirdHex 	= "05ad5e8863f3baf7";

}
