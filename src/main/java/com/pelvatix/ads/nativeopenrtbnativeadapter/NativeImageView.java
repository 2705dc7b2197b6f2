package com.pelvatix.ads.nativeopenrtbnativeadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvatix.ads.nativeplacement.VASDisplayMediaView;

/**
 * Display view for OpenRTB Native images.
 */

public class NativeImageView extends VASDisplayMediaView {
    private final ImageView imageView;

    /**
     * Constructor.
      * @param context A Context object used to access application assets.
     */
    public NativeImageView(final Context context) {
        super(context);
        // The image view is the only child this class adds.
        imageView = new ImageView(context);
        addView(imageView);
    }

    /**
     * Sets the native media item shown in image view. The media's placement and bounds may be modified.
     *
     * @param bitmap The bitmap
     * @param width with of the bitmap
     * @param height height of the bitmap
     */
    public void setBitmap(Bitmap bitmap, int width, int height) {
        // The view itself is sized to exactly width x height. FIT_CENTER then scales the bitmap to
        // fit inside that box while keeping its aspect ratio.
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        imageView.setMaxWidth(width);
        imageView.setMaxHeight(height);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
    }


}
