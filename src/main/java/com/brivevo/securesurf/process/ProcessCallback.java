package com.brivevo.securesurf.process;

/**
 * Passed to start2 but it has no methods and start2 never calls it.
 */
public interface ProcessCallback {
}
