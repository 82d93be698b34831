/*
 * A plain stand-in, written for this project, for the analytics client the app reports to. The
 * analytics service is not rebuilt here: events are only written to the log. It holds just what
 * the app calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = false;

    public static void onStartSession(Context context, String apiKey) {
        if (logEnabled) {
            Log.d(TAG, "session started");
        }
    }

    public static void logEvent(String eventId) {
        if (logEnabled) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static class Builder {
        private boolean withLog = false;

        public Builder withLogEnabled(boolean enabled) {
            withLog = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            logEnabled = withLog;
        }
    }
}
