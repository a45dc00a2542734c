/*
 * Declares a checked exception type carrying no fields, message or extra behaviour.
 */
package com.brivevo.securesurf.core.exception;

public class ResultFailureException extends Exception {
}
