/*
 * Supplies a local banner built from a bundled image asset, with no network request. loadBannerAd
 * wraps the image in a layout and reports it as loaded within the same call. A tap on the image
 * reports a click and opens a developer page through a market URI, falling back to the web store
 * page. The adapter supports only the type value returned by getSupportedNetworkTypes and releases
 * nothing.
 */
package com.xi.adhandler.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.io.IOException;
import java.io.InputStream;

public final class NoAdAdapter extends AdAdapter {
    public static final int NETWORK_CODE = 999;
    public static final String SDK_NAME = "DefaultBanner";
    public static final String SDK_CLASS_NAME = "com.xi.adhandler.adapters.NoAdAdapter";
    /**
     * A settings record for this adapter: its id equals NETWORK_CODE, param1, param2 and keywords
     * are empty because no ad unit is needed, and location is true.
     */
    public static String JSON_RATION = "{\"id\":999,\"param1\":\"\",\"param2\":\"\",\"keywords\":\"\",\"priority\":999,\"location\":true}";

    private static final String TAG = "NoAdAdapter";

    public NoAdAdapter(AdNetworkSettings networkSettings, Activity parentActivity) {
        super(networkSettings, parentActivity);
    }

    @Override
    public void setSdkLogEnabled(Activity activity, boolean show) {
    }

    @Override
    public String getSdkVersion() {
        return "1.0";
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 1;
    }

    @Override
    public boolean loadBannerAd(final Activity activity) {
        final LinearLayout bannerLayout = new LinearLayout(activity);
        // The inherited banner layout params are copied into LinearLayout params for the wrapper.
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(getBannerLayoutParams()));

        final ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(loadBannerBitmap(activity));
        // The banner width and height are converted to pixels through AdUtils.toPixelUnits before
        // they are applied to the image.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(AdUtils.toPixelUnits(activity, getBannerWidth()), AdUtils.toPixelUnits(activity, getBannerHeight())));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the intent launches, so it is counted even if no
                // activity can open the link.
                handleAdClicked();
                XILog.d(TAG, "Examplesoft Ad Clicked");
                // The market URI is tried first. If no app handles it, ActivityNotFoundException
                // triggers the https fallback, and a failure of that second start is not caught.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=1234567890123456789")));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789&hl=en")));
                }
            }
        });
        bannerLayout.addView(imageView);
        // The banner is reported as loaded at once, because there is no asynchronous step.
        handleAdLoaded(bannerLayout);

        XILog.d(TAG, "Examplesoft Ad Loaded");
        return true;
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and the ImageView then shows no
     * bitmap. The stream is closed in finally on both paths.
     */
    private Bitmap loadBannerBitmap(Activity activity){
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = activity.getAssets().open(isTablet() ? "more_by_evrito_728x90_GP.jpg" : "more_by_evrito_320x50_GP.jpg");
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            XILog.w(TAG, "Could not load banner asset");
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Nothing to release: no view is kept in a field, and the banner goes to the framework through
     * handleAdLoaded.
     */
    @Override
    protected void releaseAd() {

    }
}
