/*
 * Kinds of speed test events; Dart receives each one's ordinal.
 */
package com.brivevo.securesurf.speedtest;

enum SpeedTestEvent {
    COMPLETE,
    ERROR,
    PROGRESS
}
