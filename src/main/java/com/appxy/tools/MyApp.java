package com.appxy.tools;

import android.graphics.Bitmap;

/**
 * Hands the page bitmap from the crop screen (Activity_Detect) to the process screen
 * (Activity_Process) and back, since a full-size bitmap is too big for an Intent.
 */
public class MyApp {

    private static MyApp app;

    private Bitmap savebitmap;

    public static synchronized MyApp getApp() {
        if (app == null) {
            app = new MyApp();
        }
        return app;
    }

    public Bitmap getSavebitmap() {
        return savebitmap;
    }

    public void setSavebitmap(Bitmap savebitmap) {
        this.savebitmap = savebitmap;
    }
}
