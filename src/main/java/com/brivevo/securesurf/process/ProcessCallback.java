package com.brivevo.securesurf.process;

/**
 * Passed to start but it has no methods and start never calls it.
 */
public interface ProcessCallback {
}
