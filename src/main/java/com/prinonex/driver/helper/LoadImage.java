package com.prinonex.driver.helper;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads an image URL (http or file://) into an ImageView through Universal Image Loader. The
 * placeholder shows while loading, for an empty or null URL, and when loading fails.
 */
public class LoadImage {

    public static void imageLoader(ImageView imageView, String url, int placeholderRes) {
        display(imageView, url, placeholderRes, false);
    }

    public static void imageLoaderCached(ImageView imageView, String url, int placeholderRes) {
        display(imageView, url, placeholderRes, true);
    }

    private static void display(ImageView imageView, String url, int placeholderRes, boolean cacheInMemory) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cacheInMemory)
                .build();
        imageLoader.displayImage(url, imageView, options);
    }
}
