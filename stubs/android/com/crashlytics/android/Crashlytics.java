/*
 * Stand-in for the com.crashlytics.android crash-report service, which is not rebuilt here: a kit
 * that does nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash-report kit; reports nothing.
 */
public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
