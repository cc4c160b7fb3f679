// Stand-in for Fabric (not served by any reachable registry). Fabric.with only keeps the kits it
// is given; crash reporting is a service this project does not rebuild, so nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
