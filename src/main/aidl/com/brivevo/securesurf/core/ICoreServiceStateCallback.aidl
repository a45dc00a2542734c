package com.brivevo.securesurf.core;

interface ICoreServiceStateCallback {
    void onStateChanged(int state, int subState, int progress);
}
