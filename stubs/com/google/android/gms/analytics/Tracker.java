// Stand-in for Google Analytics' Tracker, a service that is not rebuilt: it tracks nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
