// Stand-in for Google Analytics (obfuscated name), a service that is not rebuilt: it makes
// trackers and sends nothing anywhere.
package com.google.android.gms.a;

import android.app.Activity;
import android.content.Context;

public class e {

    private static e instance;

    /** The instance for the app. */
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** An activity started. */
    public void a(Activity activity) {
    }

    /** An activity stopped. */
    public void c(Activity activity) {
    }

    /** A new tracker from its settings resource. */
    public i a(int configResId) {
        return new i();
    }

    /** A new tracker for a property id. */
    public i a(String trackingId) {
        return new i();
    }
}
