package com.brivevo.securesurf.speedtest;

/**
 * Enum representing the types of speed tests that can be performed.
 */
public enum SpeedTestType {
    
    /** Test type for measuring download speed */
    START_DOWNLOAD_TESTING,
    
    /** Test type for measuring upload speed */
    START_UPLOAD_TESTING
}
