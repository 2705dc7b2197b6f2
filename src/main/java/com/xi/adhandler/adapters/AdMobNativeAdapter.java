/*
 * Builds a native AdMob banner for tablets only. loadBannerAd requests a unified native ad; on
 * success, createAdContainer builds a vertical card inside a UnifiedNativeAdView, holding an "Ad"
 * marker, headline, advertiser, body, a scrolling media view and a call-to-action. It then turns
 * that card a quarter turn inside a RelativeLayout sized 728x90 dp. Text assets are wrapped by
 * getWidthFitString before they are set. Outcomes go to the AdAdapter base through handleAdLoaded
 * with the finished container, or through handleAdLoadFailed, which is also reported at once on
 * non-tablet devices.
 */
package com.xi.adhandler.adapters;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.xi.adhandler.AdAdapter;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.obj.AdNetworkSettings;
import com.xi.adhandler.util.XILog;
import com.xi.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This adapter uses AdMob SDK version 17.1.2 .
 */
public final class AdMobNativeAdapter extends AdAdapter {

	// class name from the SDK, identifies the SDK library
    public static final String SDK_CLASS_NAME = "com.google.android.gms.ads.formats.NativeContentAdView";
    // identify the ad network
    public static final int NETWORK_CODE = 533;
    // readable network name
    public static final String SDK_NAME = "AdMobNative";

    private static final String TAG = "AdMobNativeAdapter";



    public AdMobNativeAdapter(AdNetworkSettings settings, Activity activity) {
        super(settings, activity);
    }

    /**
     * Initializes MobileAds with settings.param1 when the adapter is created; the lint suppression
     * covers the SDK call's permission check.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Activity activity, AdNetworkSettings settings) {
        // initialize the SDK
        MobileAds.initialize(activity, settings.param1);
    }

    //============== AD basic callbacks handling

    @Override
    public void setSdkLogEnabled(Activity activity, boolean enabled) {
        // SDK logging is not configured by this adapter
    }

    //============== AD NETWORK SPECIFIC FUNCTIONALITY ======================//

    @Override
    public String getSdkVersion() {
        // fixed SDK version
        return "17.1.2";
    }

    /**
     * Adds a fixed 15x15 dp label reading "Ad", left-aligned; createAdContainer calls this first,
     * so the label is the card's first child and sits above the headline.
     */
    private void createPolicyMarker(Activity ct, LinearLayout layout) {
        TextView acp_policy_marker = new TextView(ct);
        acp_policy_marker.setWidth(AdUtils.toPixelUnits(ct, 15));
        acp_policy_marker.setHeight(AdUtils.toPixelUnits(ct, 15));
        acp_policy_marker.setBackgroundColor(Color.parseColor("#FFCC66"));
        acp_policy_marker.setTextColor(Color.parseColor("#FFFFFF"));
        acp_policy_marker.setText("Ad");
        acp_policy_marker.setTextSize(12);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.LEFT;
        acp_policy_marker.setLayoutParams(linearLayoutParams);

        layout.addView(acp_policy_marker);
    }

    /**
     * The bottom margin is 16 dp against 8 dp on the other sides, which separates the headline
     * from the advertiser line below it. The returned view is later registered with the ad view
     * and filled with wrapped text.
     */
    private TextView createContentAdHeadLine(Activity ct, LinearLayout layout) {
        TextView contentad_headline = new TextView(ct);
        contentad_headline.setGravity(Gravity.CENTER);
        contentad_headline.setTextSize(18);

        LinearLayout.LayoutParams contentad_headline_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentad_headline_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = AdUtils.toPixelUnits(ct, 8);
        int margin_bottom = AdUtils.toPixelUnits(ct, 16);
        contentad_headline_layoutParams.setMargins(margin, margin, margin, margin_bottom);

        contentad_headline.setLayoutParams(contentad_headline_layoutParams);
        layout.addView(contentad_headline);

        return contentad_headline;
    }

    /**
     * Bold advertiser line with 8 dp margins on every side; it is returned so createAdContainer
     * can register it and set its text.
     */
    private TextView createContentAdAdvertiser(Activity ct, LinearLayout layout) {
        TextView contentad_advertiser = new TextView(ct);
        contentad_advertiser.setTextSize(16);
        contentad_advertiser.setGravity(Gravity.CENTER);
        contentad_advertiser.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams contentad_advertiser_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = AdUtils.toPixelUnits(ct, 8);
        contentad_advertiser_layoutParams.setMargins(margin, margin, margin, margin);
        contentad_advertiser.setLayoutParams(contentad_advertiser_layoutParams);
        layout.addView(contentad_advertiser);

        return contentad_advertiser;
    }

    private TextView createContentAdBody(Activity ct, LinearLayout layout) {
        TextView contentad_body = new TextView(ct);
        contentad_body.setTextSize(16);
        contentad_body.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams contentad_body_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = AdUtils.toPixelUnits(ct, 8);
        contentad_body_layoutParams.setMargins(margin, margin, margin, margin);
        contentad_body.setLayoutParams(contentad_body_layoutParams);
        layout.addView(contentad_body);
        // Caps the body at 500 dp tall, so a long wrapped body cannot grow past that.
        contentad_body.setMaxHeight(AdUtils.toPixelUnits(ct, 500));

        return contentad_body;
    }



    /**
     * Spans the card's full width with a 15 dp bottom margin. createAdContainer adds it after the
     * weighted Space, which pushes it to the bottom of the card.
     */
    private TextView createContentCallToAction(Activity ct, LinearLayout layout) {
        TextView contentad_callToAction = new TextView(ct);
        contentad_callToAction.setGravity(Gravity.CENTER_HORIZONTAL);
        contentad_callToAction.setTextColor(Color.parseColor("#FFFFFF"));
        contentad_callToAction.setBackgroundColor(Color.parseColor("#74D2BC"));
        contentad_callToAction.setTextSize(18);
        LinearLayout.LayoutParams contentad_callToAction_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentad_callToAction_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentad_callToAction_layoutParams.bottomMargin = AdUtils.toPixelUnits(ct, 15);

        contentad_callToAction.setLayoutParams(contentad_callToAction_layoutParams);
        layout.addView(contentad_callToAction);

        return contentad_callToAction;
    }

    /**
     * Fills its parent, which in createAdContainer is the fixed 250x175 dp wrapper. The caller
     * adds it to that wrapper, not to the card directly.
     */
    private MediaView createAdImage(Activity ct) {
        MediaView contentad_image = new MediaView(ct);
        LinearLayout.LayoutParams contentad_image_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentad_image.setLayoutParams(contentad_image_layoutParams);
        return contentad_image;
    }

    private RelativeLayout createAdContainer(final Activity activity, UnifiedNativeAd unifiedNativeAd) {
        int width, height;
        // These are the banner's on-screen pixel sizes, 728 by 90 dp. The card inside is given
        // them swapped because it is turned 90 degrees at the end.
        width = AdUtils.toPixelUnits(activity, 728);
        height = AdUtils.toPixelUnits(activity, 90);

        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        adView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The card is 90 dp wide and 728 dp tall here, and becomes 728 wide and 90 high once it is
        // rotated.
        LinearLayout.LayoutParams RelativeLayoutParams_acp = new LinearLayout.LayoutParams(height, width);
        adView.setLayoutParams(RelativeLayoutParams_acp);

        LinearLayout adContentView = new LinearLayout(activity);
        adContentView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams adContentView_layoutParams = new LinearLayout.LayoutParams(height, width);
        adContentView_layoutParams.gravity = Gravity.CENTER;
        adContentView.setLayoutParams(adContentView_layoutParams);

        createPolicyMarker(activity, adContentView);
        TextView contentad_headline = createContentAdHeadLine(activity, adContentView);
        TextView contentad_advertiser = createContentAdAdvertiser(activity, adContentView);
        TextView contentad_body = createContentAdBody(activity, adContentView);

        // The animator runs linearly from 0 to -1 over 12 s and repeats forever. The update
        // listener below maps that value to a horizontal offset of the media view.
        final ValueAnimator anim = ValueAnimator.ofFloat(0, -1);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(12000);

        final MediaView contentad_image = createAdImage(activity);
        // Registering the media view lets the SDK render the ad's media into it.
        adView.setMediaView(contentad_image);

        FrameLayout wrapperLayout = new FrameLayout(activity);

        FrameLayout.LayoutParams wrapperLayoutParams = new FrameLayout.LayoutParams(AdUtils.toPixelUnits(activity, 250), AdUtils.toPixelUnits(activity, 175));
        wrapperLayout.setLayoutParams(wrapperLayoutParams);
        // Clipping is turned off here, and also on the ad view and the outer layout, so the media
        // view is still drawn while it is translated past the wrapper's edges.
        wrapperLayout.setClipChildren(false);

        wrapperLayout.addView(contentad_image);
        adContentView.addView(wrapperLayout);

        // slides the media view horizontally across the wrapper
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float to = AdUtils.toPixelUnits(activity, 90);
                float progress = (float) animation.getAnimatedValue();
                float width = contentad_image.getWidth();
                // At progress 0 the offset is width - to; at -1 it is -3 * to. With a 250 px wide
                // media view and to = 90 px, the view moves from 160 px to -270 px, then jumps
                // back when the animator repeats.
                float translationX = progress * (width + to * 2) + width - to;
                contentad_image.setTranslationX(translationX);
            }
        });

        // The animator starts at once; the attach listener below starts it again if a detach
        // cancelled it.
        anim.start();
        // The animation runs only while the media view is attached to a window.
        contentad_image.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // cancel clears isStarted, so reattaching after a detach starts the slide again
                // from progress 0.
                if (!anim.isStarted()) {
                    anim.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                anim.cancel();
            }
        });

        Space space = new Space(activity);
        // Zero height with weight 1 makes the Space take all the card's leftover vertical room,
        // which pushes the call-to-action to the bottom.
        LinearLayout.LayoutParams space_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        space_layoutParams.weight = 1;
        space.setLayoutParams(space_layoutParams);
        adContentView.addView(space);

        TextView contentad_callToAction = createContentCallToAction(activity, adContentView);

        adView.setHeadlineView(contentad_headline);
        adView.setBodyView(contentad_body);
        adView.setAdvertiserView(contentad_advertiser);
        adView.setCallToActionView(contentad_callToAction);

        // Each text asset is wrapped to lines of at most 74 dp; a null asset is skipped and its
        // view keeps empty text.
        int widthLimit = AdUtils.toPixelUnits(activity, 74);
        if (unifiedNativeAd.getHeadline() != null) {
            contentad_headline.setText(getWidthFitString(unifiedNativeAd.getHeadline(), contentad_headline, widthLimit));
        }
        if (unifiedNativeAd.getBody() != null) {
            contentad_body.setText(getWidthFitString(unifiedNativeAd.getBody(), contentad_body, widthLimit));
        }

        if (unifiedNativeAd.getCallToAction() != null) {
            contentad_callToAction.setText(getWidthFitString(unifiedNativeAd.getCallToAction(), contentad_callToAction, widthLimit));
        }

        if (unifiedNativeAd.getAdvertiser() != null) {
            contentad_advertiser.setText(getWidthFitString(unifiedNativeAd.getAdvertiser(), contentad_advertiser, widthLimit));
        }

        adView.addView(adContentView);
        // setNativeAd comes after every asset view is registered and filled, so the SDK binds the
        // ad to the finished view tree.
        adView.setNativeAd(unifiedNativeAd);

        RelativeLayout rl_acp = new RelativeLayout(activity);
        rl_acp.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams RelativeLayoutParams_rl = new RelativeLayout.LayoutParams(width, height);
        rl_acp.setLayoutParams(RelativeLayoutParams_rl);

        // The quarter turn makes the tall card horizontal, and the translation shifts it by width
        // - height, which is 638 dp for the 728x90 dp sizes.
        adView.setRotation(90);
        adView.setTranslationX(width - height);
        adView.setClipChildren(false);
        rl_acp.addView(adView);
        rl_acp.setClipChildren(false);

        adView.setBodyView(contentad_body);
        return rl_acp;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean loadBannerAd(final Activity activity) {

        // Only tablets send a request; on other devices failure is reported synchronously. True is
        // returned in both cases.
        if (isTablet()) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, param1());
            AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    XILog.d(TAG, "onContendAdLoaded");
                    // The whole container is built inside the SDK's load callback, and the base
                    // receives that container as the loaded banner.
                    handleAdLoaded(createAdContainer(activity, ad));
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    XILog.w(TAG, "onAdFailedToLoad: " + errorCode);
                    handleAdLoadFailed();
                }
            })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            // check if we restrict data collection
            if (AdHandler.shouldRestrictDataCollection()) {
                // When restricted, a bundle with the "npa" flag is attached as AdMob network
                // extras; otherwise a plain request is sent.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        } else {
            handleAdLoadFailed();
        }

        return true;
    }

    @Override
    public void releaseAd() {
        // nothing to release
    }

    @Override
    public int getSupportedNetworkTypes() {
        return 1;
    }

    /**
     * Splits label on whitespace and breaks it into newline-separated lines, each measured with
     * the TextView's own Paint against maxWidth. For example, in "Buy fresh fruit today", if "Buy
     * fresh" fits but "Buy fresh fruit" does not, partIndex stops at 2. The first line becomes
     * "Buy fresh", and "fruit today" is wrapped by a recursive call.
     */
    private String getWidthFitString(String label, TextView tv, int maxWidth) {
        Paint p = tv.getPaint();
        float originalWidth = p.measureText(label);
        // A label that already fits is returned untouched.
        if (originalWidth > maxWidth) {
            List<String> line1 = Arrays.asList(label.split("\\s"));
            int partIndex = 0;

            List<String> partList = new ArrayList<String>();
            // After the loop, partIndex is the index of the first word whose addition exceeded
            // maxWidth.
            for (; partIndex < line1.size(); partIndex++) {
                partList.add(line1.get(partIndex));
                float currentPartWidth = p.measureText(TextUtils.join(" ", partList));
                if (currentPartWidth > maxWidth) {
                    break;
                }
            }
            // A break is made only when at least two leading words fit. If only the first word
            // fits, or it is already too wide on its own, the whole label is returned unchanged.
            if (partIndex > 1) {
                partList.remove(partList.size() - 1);
                String firstPart = TextUtils.join(" ", partList);
                List<String> lastPart = new ArrayList<String>();
                for (; partIndex < line1.size(); partIndex++) {
                    lastPart.add(line1.get(partIndex));
                }
                // The remaining words, from the overflowing one onward, are wrapped recursively.
                // Each call leaves fewer words, so the recursion ends.
                return firstPart + "\n" + getWidthFitString(TextUtils.join(" ", lastPart), tv, maxWidth);
            }
        }
        return label;
    }
}
