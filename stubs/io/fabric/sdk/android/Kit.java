// Stand-in for Fabric (Kit): not the real library; a kit does nothing.
package io.fabric.sdk.android;

public abstract class Kit {}
