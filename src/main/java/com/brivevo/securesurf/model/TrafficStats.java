package com.brivevo.securesurf.model;

/**
 * Traffic figures in bytes: download and upload are per-second speeds, the totals count since the
 * connection started.
 */
public class TrafficStats {

    private final long download;
    private final long upload;
    private final long totalDownload;
    private final long totalUpload;

    /**
     * The order is download, upload, totalDownload, totalUpload. StatsPoller passes its values in
     * this order, each clamped to at least 0.
     */
    public TrafficStats(long download, long upload, long totalDownload, long totalUpload) {
        this.download = download;
        this.upload = upload;
        this.totalDownload = totalDownload;
        this.totalUpload = totalUpload;
    }

    public long getDownload() {
        return download;
    }

    public long getUpload() {
        return upload;
    }

    public long getTotalDownload() {
        return totalDownload;
    }

    public long getTotalUpload() {
        return totalUpload;
    }
}
