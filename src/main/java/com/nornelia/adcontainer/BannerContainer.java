/*
 * A FrameLayout that hosts a banner ad and forces its child to a fixed banner size. The id, size
 * and refresh time come either from XML attributes or from constructor arguments, and the size
 * picks a PlacementType. Loading is delegated to an inner StandardAdContainer that gets the same
 * TargetingData instance. loadAd checks visibility and connectivity first; on a successful load
 * the inner container is attached as a full-size child and raised above its siblings. The measure
 * overrides put the stored pixel width and height in place of what the parent offers.
 */
package com.nornelia.adcontainer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornelia.adcontainer.context.PlacementType;
import com.nornelia.adcontainer.listener.BannerOnLoadListener;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.TargetingItem;
import com.nornelia.utils.network.ConnectivityChecker;

/**
 * Ad container component for banners to display ads into
 */
public class BannerContainer extends FrameLayout implements AdContainer<BannerOnLoadListener> {
    private String adContainerId = "";
    private PlacementType placementType;
    /**
     * Created by the XML constructor, created on first loadAd by the programmatic one, and set to
     * null by destroy, after which loadAd builds a new one.
     */
    AdContainer<BannerOnLoadListener> adContainer;
    private TargetingData targetingData = new TargetingData();
    /**
     * Banner size in pixels; the XML constructor leaves -1 when the attribute is missing.
     */
    private int width;
    private int height;
    private int expirationTime = 20;

    public BannerContainer(@NonNull Context context) {
        this(context, null);
    }

    public BannerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Get our style attributes
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BannerContainer);
        adContainerId = typedArray.getString(R.styleable.BannerContainer_adContainerId);
        width = typedArray.getDimensionPixelSize(R.styleable.BannerContainer_banner_width, -1);
        height = typedArray.getDimensionPixelSize(R.styleable.BannerContainer_banner_height, -1);
        // Goes through the setter so values under 20 are raised to 20; this happens before create
        // below, so the inner container receives the adjusted value and the id read just above.
        setExpirationTime(typedArray.getInt(R.styleable.BannerContainer_refreshTime, 20));
        String widthStr = typedArray.getString(R.styleable.BannerContainer_banner_width);
        String heightStr = typedArray.getString(R.styleable.BannerContainer_banner_height);
        // The raw dimension strings look like "320.0dip", so the text before the first dot gives
        // the whole number 320 used for the size lookup; without both attributes the standard
        // banner type is used.
        placementType = widthStr != null && heightStr != null ? PlacementType.getPlacementType(Integer.valueOf(widthStr.substring(0, widthStr.indexOf("."))), Integer.valueOf(heightStr.substring(0, heightStr.indexOf(".")))) : PlacementType.STANDARD_BANNER;
        typedArray.recycle();

        setBackgroundColor(Color.TRANSPARENT);
        adContainer = create(getContext(), placementType).addTargetingData(targetingData);
    }

    public BannerContainer(Context context, int width, int height, int expirationTime, String adContainerId) {
        super(context, null);
        // Arguments are in dp and are stored as pixels, e.g. 320 dp at a density of 2 becomes 640
        // px; the placement type below is still looked up with the dp values.
        this.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        this.expirationTime = expirationTime;
        this.adContainerId = adContainerId;
        placementType = PlacementType.getPlacementType(width, height);
    }

    @Override
    public BannerContainer addTargetingData(TargetingItem targetingItem) {
        targetingData.add(targetingItem);
        return this;
    }

    public AdContainer<BannerOnLoadListener> create(Context context, PlacementType placementType) {
        return new StandardAdContainer(context, this, placementType, adContainerId,expirationTime);
    }

    @Override
    public void destroy() {
        if (adContainer != null) adContainer.destroy();
        adContainer = null;
    }

    public void loadAd() {
        loadAd(DUMMY_LISTENER);
    }

    /**
     * Example: hidden and offline gives 2 | 1 = 3, reported as "error code: 3"; a null placement
     * type, meaning the size matched no type, is checked before that.
     */
    @Override
    public void loadAd(BannerOnLoadListener listener) {
        // bit 1: no network connection, bit 2: container not visible
        int err = (getVisibility() == VISIBLE ? 0 : 2) | (ConnectivityChecker.isConnected(getContext()) ? 0 : 1);
        if (placementType != null) {
            if (err == 0) {
                // The inner container is built once (here when a constructor built none) and
                // shares the targeting data.
                if (adContainer == null) adContainer = create(getContext(), placementType).addTargetingData(targetingData);
                adContainer.loadAd(new BannerOnLoadListener() {
                    @Override
                    public void onSuccess() {
                        // The inner container is also its own view; the parent check keeps
                        // repeated successful loads from adding it twice.
                        View adContainerView = (View) adContainer;
                        if (adContainerView.getParent() == null) {
                            BannerContainer.this.addView(adContainerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            // From API 21 the elevation puts the ad above siblings; older versions
                            // reorder the children and need a relayout of the parent for that to
                            // show.
                            if (Build.VERSION.SDK_INT >= 21) {
                                setZ(Float.MAX_VALUE);
                            } else {
                                bringToFront();
                                getParent().requestLayout();
                            }
                        }
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        listener.onFailure(exception);
                    }
                });
            } else {
                listener.onFailure(new RuntimeException("error code: " + err));
            }
        } else {
            listener.onFailure(new IllegalArgumentException("Unsuitable banner size. Check banner_width and banner_height attributes of BannerContainer"));
        }

    }

    /**
     * Measures the child with the banner size
     */
    @Override
    protected final void measureChild(View child, int widthMeasureSpec,
                                  int heightMeasureSpec) {
        // The incoming specs are ignored and the stored banner width and height are passed in
        // their place.
        super.measureChild(child, width, height);
    }

    /**
     * Sets the banner size on the child's layout params before measuring it
     */
    @Override
    protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                             int parentHeightMeasureSpec, int heightUsed) {
        // Overwriting the child's layout params with the banner size makes FrameLayout measure it
        // at that size whatever it asked for.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        lp.width = width;
        lp.height = height;

        super.measureChildWithMargins(child, parentWidthMeasureSpec, width, parentHeightMeasureSpec, height);
    }

    /**
     * Measures the children with the banner size
     */
    @Override
    protected final void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(width, height);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the layout editor preview the view's own params are set to the banner size from the
        // attributes.
        if (isInEditMode()) {
            // In edit mode, use the explicit size from the attributes.
            this.getLayoutParams().width = width;
            this.getLayoutParams().height = height;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setExpirationTime(int expirationTime) {
        // Enforces a floor of 20: 10 becomes 20, 30 stays 30.
        this.expirationTime = Math.max(expirationTime, 20);
    }

    /**
     * Only changes measuring; the placement type and the inner container keep the size they were
     * built with.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
