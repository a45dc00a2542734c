package com.brivevo.securesurf.core.exception;

/**
 * Checked exception with no fields or message; callers must declare or catch it.
 */
public class ErrorTypeOne extends Exception {
}
