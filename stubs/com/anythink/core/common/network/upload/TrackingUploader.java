// Stand-in for com.anythink.core.common.network.upload.TrackingUploader of the ad SDK around
// AdCache (not served by any registry): uploads cache results under a dispatch mode and config;
// each upload is kept, in order, so a test can read what it was handed.
package com.anythink.core.common.network.upload;

import com.anythink.core.common.entity.CacheEntry;

import java.util.ArrayList;
import java.util.List;

public class TrackingUploader {
    private static final List<TrackingUploader> UPLOADED = new ArrayList<>();

    private final List<CacheEntry> entries;
    private int mode;
    private String config;

    public TrackingUploader(List<CacheEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public void setup(int mode, String config) {
        this.mode = mode;
        this.config = config;
    }

    /**
     * Uploads the entries; the callback, when given, runs once they are uploaded.
     */
    public void upload(Runnable callback) {
        synchronized (UPLOADED) {
            UPLOADED.add(this);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public List<CacheEntry> getEntries() {
        return entries;
    }

    public int getMode() {
        return mode;
    }

    public String getConfig() {
        return config;
    }

    /**
     * The uploads done so far, in order.
     */
    public static List<TrackingUploader> getUploaded() {
        synchronized (UPLOADED) {
            return new ArrayList<>(UPLOADED);
        }
    }

    public static void clear() {
        synchronized (UPLOADED) {
            UPLOADED.clear();
        }
    }
}
