// Stand-in for Fabric (not served here; its crash-report service can't be reached): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
