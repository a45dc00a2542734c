/*
 * Declares a plain checked exception type with no fields, message or behaviour.
 */
package com.brivevo.securesurf.core.exception;

public class TaskFailureException extends Exception {
}
