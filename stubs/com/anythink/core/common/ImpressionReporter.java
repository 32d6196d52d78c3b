// Stand-in for com.anythink.core.common.ImpressionReporter of the ad SDK around AdCache (not
// served by any registry): keeps each reported impression, in order.
package com.anythink.core.common;

import com.anythink.core.common.entity.AdImpression;

import java.util.ArrayList;
import java.util.List;

public class ImpressionReporter {
    private static ImpressionReporter instance;
    private static final List<AdImpression> REPORTED = new ArrayList<>();

    private ImpressionReporter() {
    }

    public static synchronized ImpressionReporter getInstance() {
        if (instance == null) {
            instance = new ImpressionReporter();
        }
        return instance;
    }

    public static void report(AdImpression impression) {
        synchronized (REPORTED) {
            REPORTED.add(impression);
        }
    }

    /**
     * The impressions reported so far, in order.
     */
    public static List<AdImpression> getReported() {
        synchronized (REPORTED) {
            return new ArrayList<>(REPORTED);
        }
    }

    public static void clear() {
        synchronized (REPORTED) {
            REPORTED.clear();
        }
    }
}
