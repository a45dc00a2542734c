/*
 * A checked exception with no state, thrown for a null or empty server list.
 */
package com.brivevo.securesurf.core.exception;

public class EmptyListException extends Exception {
}
