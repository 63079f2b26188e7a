/*
 * Stand-in for the io.fabric.sdk.android crash-report service, which is not rebuilt here: with()
 * keeps the kits it is given and does nothing else (no reports are sent).
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the kits started with with().
 */
public class Fabric {

    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<>();

    private Fabric() {
    }

    /** Keeps the kits; returns the single instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        if (kits != null) {
            for (Kit kit : Arrays.asList(kits)) {
                if (kit != null && !sInstance.mKits.contains(kit)) {
                    sInstance.mKits.add(kit);
                }
            }
        }
        return sInstance;
    }

    /** The kits kept so far. */
    public List<Kit> getKits() {
        synchronized (Fabric.class) {
            return new ArrayList<>(mKits);
        }
    }
}
