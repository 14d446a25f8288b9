package com.android.juzbao.utils;

import com.android.zcomponent.http.HttpDataLoader;

public class ImageUtils {

    /** The full URL of a path on the app's server. */
    public static String getImageUrl(String path) {
        return HttpDataLoader.sBaseUrl + path;
    }
}
