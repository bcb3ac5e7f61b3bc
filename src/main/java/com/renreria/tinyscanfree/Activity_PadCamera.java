package com.renreria.tinyscanfree;

/**
 * The camera screen the callers open on tablets. It does the same job as Activity_CameraPreview
 * (the photo comes from the device's camera app), so it is that screen under its tablet name.
 */
public class Activity_PadCamera extends Activity_CameraPreview {
}
