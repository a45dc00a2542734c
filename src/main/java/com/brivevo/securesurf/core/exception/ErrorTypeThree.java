package com.brivevo.securesurf.core.exception;

/**
 * Checked exception with no fields; only its type distinguishes it.
 */
public class ErrorTypeThree extends  Exception {
}
