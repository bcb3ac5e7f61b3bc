// Stand-in for OpenCV's Android loader (its Android natives can't load on this JVM): loads the org.openpnp natives instead.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    /** Loads the natives (again is harmless) and answers true. */
    public static boolean initDebug() {
        OpenCV.loadLocally();
        return true;
    }
}
