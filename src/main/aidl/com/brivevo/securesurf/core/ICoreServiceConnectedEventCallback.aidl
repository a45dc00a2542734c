package com.brivevo.securesurf.core;

interface ICoreServiceConnectedEventCallback {
    void onEvent(int state, String percent, String speed);
}
