/*
 * Stand-in for the io.fabric.sdk.android crash-report service, which is not rebuilt here: a kit
 * is only kept by Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * A service handed to Fabric.with.
 */
public abstract class Kit {
}
