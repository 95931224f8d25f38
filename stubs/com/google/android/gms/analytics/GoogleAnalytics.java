// Stand-in for Google Analytics, a service that is not rebuilt: it makes trackers and sends
// nothing anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** The instance for the app. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** An activity started. */
    public void reportActivityStart(Activity activity) {
    }

    /** An activity stopped. */
    public void reportActivityStop(Activity activity) {
    }

    /** A new tracker from its settings resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** A new tracker for a property id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
