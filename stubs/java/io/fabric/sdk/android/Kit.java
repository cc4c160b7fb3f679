// Stand-in for Fabric's Kit (the Fabric SDK is not served by any reachable registry).
// A kit is only handed to Fabric.with; nothing is reported anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
