/*
 * Declares a checked exception type with no fields, message or added behaviour.
 */
package com.brivevo.securesurf.core.exception;

public class ProbeFailureException extends Exception {
}
