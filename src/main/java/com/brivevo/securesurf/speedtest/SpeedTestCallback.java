package com.brivevo.securesurf.speedtest;

/**
 * Receives the progress, failure and final rate of a single speed test.
 */
public interface SpeedTestCallback {
    /**
     * Called while a speed test is in progress.
     * @param percent Completion percentage of the current test
     * @param transferRate Value of transfer rate
     */
    void onProgress(int percent, Double transferRate);

    /**
     * Called when a speed test fails.
     * @param speedTestError The error type
     * @param errorMessage The error message
     */
    void onError(final String speedTestError, String errorMessage);

    /**
     * Called when a speed test completes successfully.
     * @param transferRate The final measured transfer rate
     */
    void onComplete(Double transferRate);
}
