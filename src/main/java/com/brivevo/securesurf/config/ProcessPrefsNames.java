/*
 * Holds one non-final static name for the service process preferences file, so any code may
 * reassign it.
 */
package com.brivevo.securesurf.config;

public class ProcessPrefsNames
{
	// -------------------------------------------------------------------------
	/**
	 * shared preferences names
	 */
	public static  String serviceProcessPrefsName = "sp_service_process";
	// -------------------------------------------------------------------------
}
