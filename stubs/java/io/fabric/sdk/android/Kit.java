/*
 * Stand-in for Fabric's kit type (io.fabric.sdk.android): the common type of the kits Fabric.with
 * starts. Crash reporting is not rebuilt.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
