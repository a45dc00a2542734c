package com.brivevo.securesurf.core.exception;

/**
 * Checked exception with no extra state; the type alone carries the meaning.
 */
public class ErrorTypeTwo extends Exception {
}
