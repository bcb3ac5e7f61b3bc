// Stand-in for Crashlytics (not served here; its crash-report service can't be reached): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
