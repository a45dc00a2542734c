package com.brivevo.securesurf.core.exception;

/**
 * Thrown when there is no server to connect to, or the server lacks its ip, port, password or
 * encryption method.
 */
public class InvalidServerException extends Exception {
}
