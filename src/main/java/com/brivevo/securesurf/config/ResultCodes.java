/*
 * Integer result codes held in non-final statics: -1 for unknown, and 2000 to 2010 with no field
 * for 2008. Each name repeats its value.
 */
package com.brivevo.securesurf.config;

public class ResultCodes
{
	public static int codeUnknown 	= -1;
	public static int code2000 		= 2000;
	public static int code2001 		= 2001;
	public static int code2002 		= 2002;
	public static int code2003 		= 2003;
	public static int code2004 		= 2004;
	public static int code2005 		= 2005;
	public static int code2006 		= 2006;
	public static int code2007 		= 2007;
	public static int code2009 		= 2009;
	public static int code2010 		= 2010;
}
