package com.quamevia.galbs2.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fetches the watch wearer's head picture into the image loader's memory and disk caches, so
 * the screens that show it find it there.
 */
public class AvatarCache {

    private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void loadHdAvatar(Context context, String hdUrl) {
        ImageLoader.getInstance().loadImage(hdUrl, options, null);
    }
}
