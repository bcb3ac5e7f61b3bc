// Stand-in for Fabric (not served here; its crash-report service can't be reached).
package io.fabric.sdk.android;

public abstract class Kit {
}
