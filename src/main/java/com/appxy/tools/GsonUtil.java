package com.appxy.tools;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance used to turn the number history list into JSON and back.
 */
public class GsonUtil {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
