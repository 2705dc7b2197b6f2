package com.pelvatix.ads.nativeopenrtbnativeadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.pelvatix.ads.AdContent;
import com.pelvatix.ads.ErrorInfo;
import com.pelvatix.ads.Logger;
import com.pelvatix.ads.nativeplacement.BaseNativeComponentBundle;
import com.pelvatix.ads.nativeplacement.NativeAdAdapter;
import com.pelvatix.ads.nativeplacement.NativeComponentBundle;
import com.pelvatix.ads.nativeplacement.VASDisplayMediaView;
import com.pelvatix.ads.nativeplacement.VASTextView;
import com.pelvatix.ads.openrtbnativecontroller.OpenRTBNativeController;

import java.util.List;

/**
 * {@link NativeAdAdapter}  for Native OpenRTB ads.
 */
public class NativeOpenRTBNativeAdapter implements NativeAdAdapter {
    private static final Logger logger = Logger.getInstance(NativeOpenRTBNativeAdapter.class);
    private OpenRTBNativeController openRTBNativeController;
    private NativeAdAdapterListener nativeAdAdapterListener;

    /**
     * Prepare the Native OpenRTB adapter to load ad.
     */
    @Override
    public ErrorInfo prepare(AdContent adContent) {
        // Prepare the native ad controller
        openRTBNativeController = new OpenRTBNativeController();
        // Each call creates a new controller. Every other method dereferences it, so calling any
        // of them before prepare throws NullPointerException.
        return openRTBNativeController.prepare(adContent);
    }

    /**
     * Set the listener callback.
     * @param listener The listener to be notified.
     */
    @Override
    public void setListener(NativeAdAdapterListener listener) {
        nativeAdAdapterListener = listener;
    }

    /**
     * Gets the ad type.
     * @return the ad type.
     */
    @Override
    public String getAdType() {
        return openRTBNativeController.getAdType();
    }

    /**
     * Loads the native component.
     * @param timeout The timeout in milliseconds.
     * @param listener The load components listener
     */
    @Override
    public void loadComponents(int timeout, final LoadComponentsListener listener) {
        // With a null listener nothing is loaded and no completion is reported; the error is only
        // logged.
        if (listener == null) {
            logger.e("LoadComponentsListener cannot be null");
        }
        else {
            openRTBNativeController.loadAssets(timeout, new OpenRTBNativeController.LoadAssetsListener() {
                @Override
                public void onComplete(ErrorInfo errorInfo) {
                    listener.onComplete(errorInfo);
                }
            });
        }
    }

    /**
     * Abort the component load operation.
     */
    @Override
    public void abortLoadComponents() {
        openRTBNativeController.abortLoadAssets();
    }

    /**
     * Checks if component is loaded.
     * @param componentId The component identifier.
     * @return returns true if component is loaded otherwise returns false.
     */
    @Override
    public boolean isComponentLoaded(String componentId) {
        OpenRTBNativeController.Asset asset = openRTBNativeController.getAsset(componentId);
        // An id with no asset counts as not loaded.
        return asset != null && asset.isLoaded();
    }

    /**
     * Gets the native text componentId.
     * @param nativeComponentBundle The parent bundle
     * @param context The context
     * @param componentId The component identifier.
     * @return {@link VASTextView}
     */
    @Override
    public VASTextView getText(NativeComponentBundle nativeComponentBundle, Context context, String componentId) {
        OpenRTBNativeController.Asset asset = openRTBNativeController.getAsset(componentId);
        String value = null;
        // Only title and data assets yield text. A missing asset, any other asset type, or a null
        // text value all end in the null return below.
        if (asset instanceof OpenRTBNativeController.TitleAsset) {
            value = ((OpenRTBNativeController.TitleAsset)asset).getText();
        }
        else if (asset instanceof OpenRTBNativeController.DataAsset) {
            value = ((OpenRTBNativeController.DataAsset)asset).getValue();
        }

        if (value == null) {
            logger.e(String.format("Asset does not support text view: %s", componentId));
            return null;
        }

        VASTextView vasTextView = new VASTextView(context);
        vasTextView.setText(value);
        setupClickListener(nativeComponentBundle, context, componentId, vasTextView);
        return vasTextView;
    }

    /*
     * Helper method to setup click listener for the given componentId.
     */
    void setupClickListener(final NativeComponentBundle nativeComponentBundle,
                            final Context context,
                            final String componentId,
                            final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is captured when the click happens. A later release() therefore
                // does not stop this click's onAdLeftApplication from being delivered.
                final NativeAdAdapterListener listener = nativeAdAdapterListener;
                openRTBNativeController.fireClick(context, componentId, new OpenRTBNativeController.OpenRTBNativeControllerListener() {
                    @Override
                    public void onAdLeftApplication() {
                        if (listener != null) {
                            listener.onAdLeftApplication();
                        }
                    }
                });
                // onClicked is reported right after fireClick returns, whether or not the app is
                // left.
                if (listener != null) {
                    listener.onClicked(nativeComponentBundle);
                }
            }
        });
    }

    /**
     * Gets the native display media componentId.
     * @param nativeComponentBundle The parent bundle
     * @param context               The context
     * @param componentId           The component identifier.
     * @return                      {@link VASDisplayMediaView}
     */
    @Override
    public VASDisplayMediaView getDisplayMedia(NativeComponentBundle nativeComponentBundle, Context context, String componentId) {
        OpenRTBNativeController.Asset asset = openRTBNativeController.getAsset(componentId);
        // A missing asset and a non-image asset are both rejected here.
        OpenRTBNativeController.ImageAsset imageAsset = (asset instanceof OpenRTBNativeController.ImageAsset) ?
            (OpenRTBNativeController.ImageAsset) asset : null;
        if (imageAsset == null) {
            logger.e(String.format("Asset does not support image view: %s", componentId));
            return null;
        }

        Bitmap bitmap = imageAsset.getBitmap();
        if (bitmap == null) {
            logger.e(String.format("Bitmap not loaded for image: %s", componentId));
            return null;
        }

        NativeImageView nativeImageView = new NativeImageView(context);
        // A side missing from the asset falls back to the bitmap's pixel size. For example, asset
        // width 300 with no height and a 600x400 bitmap gives a 300x400 view.
        nativeImageView.setBitmap(bitmap
                ,imageAsset.getWidth() == null ? bitmap.getWidth() : imageAsset.getWidth()
                , imageAsset.getHeight() == null ? bitmap.getHeight() : imageAsset.getHeight());

        setupClickListener(nativeComponentBundle, context, componentId, nativeImageView);
        return nativeImageView;
    }

    /**
     * Gets the component bundle.
     * Composite elements are not supported.
     * @param nativeComponentBundle the parent component bundle
     * @param componentId           the component identifier
     * @return                      BaseNativeComponentBundle null.
     */
    @Override
    public BaseNativeComponentBundle getBundle(NativeComponentBundle nativeComponentBundle, String componentId) {
        // Always returns null. The bundle then caches nothing for this id, and every request comes
        // back here.
        logger.w("Open RTB Native deos not support component bundles.");
        return null;
    }

    /**
     * Gets the component ids.
     * @param nativeComponentBundle The parent component bundle.
     * @return List of component ids.
     */
    @Override
    public List<String> getComponentIds(NativeComponentBundle nativeComponentBundle) {
        // The parent bundle is ignored, so every bundle gets the same id list.
        return openRTBNativeController.getComponentIds();
    }

    /**
     * Executes the default action.
     * @param context the context
     */
    @Override
    public void invokeDefaultAction(Context context) {
        openRTBNativeController.invokeDefaultAction(context, new OpenRTBNativeController.OpenRTBNativeControllerListener() {
            @Override
            public void onAdLeftApplication() {
                // Unlike the click path, the field is read when the callback runs, so release()
                // stops delivery.
                NativeAdAdapterListener listener = nativeAdAdapterListener;
                if(listener != null) {
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    /**
     * Fires impression for the native component.
     */
    @Override
    public void fireImpression() {
        openRTBNativeController.fireImpression();
    }

    /**
     * Cleanup and ready for gc.
     */
    @Override
    public void release() {
        openRTBNativeController.release();
        // Clearing the listener drops later callbacks that read the field. A listener already
        // captured by a click is not affected.
        nativeAdAdapterListener = null;
    }
}
