// Stand-in for OpenCV's Android loader (its Android natives can't load on this JVM).
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;

    void onManagerConnected(int status);
}
