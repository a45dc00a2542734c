package com.brivevo.securesurf.core;

interface ICoreServiceConnectedCallback {
    void onStatsUpdated(long download, long upload, long totalDownload, long totalUpload);
}
