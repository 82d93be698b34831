package com.alletia.meteoalarm.urlimageviewhelper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Implemented by callers wanting notice once a URL's drawable is loaded.
 */
public interface UrlImageViewCallback {
    /**
     * Callback function, called when an image has been loaded.
     */
    void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache);
}
