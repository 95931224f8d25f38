// Stand-in for Google Analytics' Tracker (obfuscated name), a service that is not rebuilt: it
// tracks nothing.
package com.google.android.gms.a;

public class i {
}
