package com.brivevo.securesurf.core.exception;

/**
 * Thrown when the ROM's MIUI or EMUI version, which ss-local is given, cannot be read.
 */
public class DeviceInfoException extends Exception {
}
