package com.pelvatix.ads.nativeplacement;

import android.content.Context;
import android.view.View;

import com.pelvatix.ads.Logger;
import com.pelvatix.ads.support.utils.ViewUtils;
import com.pelvatix.ads.support.utils.ViewabilityWatcher;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A base implementation of the {@link NativeComponentBundle} interface which provides access to
 * the native components in a composite {@link AdAdapter} implementation.
 */
public class BaseNativeComponentBundle implements NativeComponentBundle {

    private static final Logger logger = Logger.getInstance(BaseNativeComponentBundle.class);

    private final Map<String, Object> loadedComponents = new HashMap<>();
    private final Map<String, ViewabilityWatcher> activeViewabilityWatchers = new HashMap<String, ViewabilityWatcher>();
    private final Set<String> requiredComponentIds = new HashSet<>();
    private final Set<String> viewableRequiredComponentIds = new HashSet<>();
    /**
     * The parent and the ad are held weakly, so this bundle does not keep them alive. Getters
     * return null once they are collected.
     */
    private final WeakReference<NativeComponentBundle> parentBundleRef;
    private boolean watchingEnabled;
    private WeakReference<NativeAd> nativeAdRef;
    private int viewabilityPercentage;

    /**
     * Package-private no-arg constructor.
     */
    BaseNativeComponentBundle() {
        // nativeAdRef stays null until setNativeAd is called. Until then getAd returns null and no
        // component can be created.
        parentBundleRef = null;
        watchingEnabled = true;
    }

    /**
     * Constructor for composite component bundles.
     *
     * @param parent parent component bundle
     */
    public BaseNativeComponentBundle(final NativeComponentBundle parent) {
        parentBundleRef = new WeakReference<>(parent);
        // A child inherits the parent's watching flag. Under any other parent type the flag keeps
        // its default, false, so such a child never watches viewability.
        if (parent instanceof BaseNativeComponentBundle) {
            watchingEnabled = ((BaseNativeComponentBundle) parent).watchingEnabled;
        }
        // The parent and its ad must both be non-null; setNativeAd dereferences the ad.
        setNativeAd(parent.getAd());
    }

    /**
     * Sets the {@link NativeAd}.
     *
     * @param nativeAd parent native ad
     */
    protected void setNativeAd(final NativeAd nativeAd) {
        nativeAdRef = new WeakReference<>(nativeAd);
        // The percentage is read once. Watchers started later use this value, not any later value
        // on the ad.
        viewabilityPercentage = nativeAd.getViewabilityPercentage();

        // The list must be non-null. Entries that are not Strings are silently skipped.
        List<?> publisherRequiredComponentIds = nativeAd.getPublisherRequiredComponentIds();

        // setting the required component ids
        for (Object obj : publisherRequiredComponentIds) {
            if (obj instanceof String) {
                requiredComponentIds.add((String) obj);
            }
        }
    }

    /**
     * Watch component viewability while it is onscreen.
     *
     * @param componentId component identifier
     * @param view        component view
     */
    void startWatchingComponentViewability(final String componentId, View view) {
        if (!watchingEnabled) {
            return;
        }

        ViewabilityWatcher viewabilityWatcher = new ViewabilityWatcher(view, new ViewabilityWatcher.ViewabilityListener() {
            @Override
            public void onViewableChanged(boolean isViewable) {
                onComponentViewableChange(componentId, isViewable);
            }
        });

        // Set the percentage a view must be on screen before it is considered visible
        viewabilityWatcher.setMinViewabilityPercent(viewabilityPercentage);
        viewabilityWatcher.startWatching();
        // Only one watcher is ever started per id, because addComponent ignores ids that are
        // already cached.
        activeViewabilityWatchers.put(componentId, viewabilityWatcher);
    }

    /**
     * Stops watching viewability for all components.
     */
    void stopWatchingComponentViewability() {
        for (ViewabilityWatcher viewabilityWatcher : activeViewabilityWatchers.values()) {
            viewabilityWatcher.stopWatching();
        }
        activeViewabilityWatchers.clear();
        // Nothing in this class sets the flag back to true, so a stopped bundle never starts
        // watchers again.
        watchingEnabled = false;
    }

    /**
     * Cleans up bundle and child components for transient state. The bundle can still be retrieved
     * but it view and all its child component views will be invalid and will need to be reloaded.
     */
    void release() {
        // Watching is disabled before components are dropped, so components re-created after
        // release are not watched.
        stopWatchingComponentViewability();
        for (Object component : loadedComponents.values()) {
            if (component instanceof View) {
                ViewUtils.removeFromParent((View) component);
            } else if (component instanceof BaseNativeComponentBundle) {
                // Release child bundle
                ((BaseNativeComponentBundle) component).release();
            }
        }
        // After clearing, later getters build fresh components through the adapter.
        loadedComponents.clear();
    }

    /**
     * Called when a required component's viewable state changes.
     *
     * @param componentId id of the component which had a viewability state change
     * @param isViewable  true if the view is viewable otherwise false
     */
    void onComponentViewableChange(final String componentId, boolean isViewable) {

        // Two sets are tracked. requiredComponentIds only shrinks: each id is removed the first
        // time it is viewable, and emptying it fires onRequiredComponentsViewed once.
        // viewableRequiredComponentIds holds the ids on screen now: onViewable(true) fires on
        // going from 0 to 1, and onViewable(false) when it drops back to 0. Example with required
        // {a,b}: a on gives onViewable(true); b on gives onRequiredComponentsViewed; a off gives
        // nothing; b off gives onViewable(false).
        if (isViewable) {
            if (requiredComponentIds.size() > 0) {
                if (requiredComponentIds.remove(componentId)) {
                    if (requiredComponentIds.size() == 0) {
                        // All the required components are on screen
                        final NativeAd nativeAd = getAd();
                        if (nativeAd != null) {
                            nativeAd.onRequiredComponentsViewed();
                        }
                    }
                }
            }

            // A repeated viewable report for the same id leaves the size unchanged, so
            // onViewable(true) is not repeated.
            viewableRequiredComponentIds.add(componentId);
            if (viewableRequiredComponentIds.size() == 1) {
                // First viewable required component has showed up on screen
                final NativeAd nativeAd = getAd();
                if (nativeAd != null) {
                    nativeAd.onViewable(true);
                }
            }
        } else {
            viewableRequiredComponentIds.remove(componentId);
            if (viewableRequiredComponentIds.size() == 0) {
                // All required components are off screen
                final NativeAd nativeAd = getAd();
                if (nativeAd != null) {
                    nativeAd.onViewable(false);
                }
            }
        }
    }

    @Override
    public NativeAd getAd() {
        return nativeAdRef == null ? null : nativeAdRef.get();
    }

    @Override
    public VASTextView getText(final Context context, final String componentId) {
        return getOrCreateComponent(context, componentId, VASTextView.class);
    }

    @Override
    public VASDisplayMediaView getDisplayMedia(final Context context, final String componentId) {
        return getOrCreateComponent(context, componentId, VASDisplayMediaView.class);
    }

    @Override
    public NativeComponentBundle getBundle(final String componentId) {
        // Bundles need no context, so null is passed.
        return getOrCreateComponent(null, componentId, NativeComponentBundle.class);
    }

    @Override
    public NativeComponentBundle getParentBundle() {
        return parentBundleRef == null ? null : parentBundleRef.get();
    }

    @Override
    public List<String> getComponentIds() {
        // Returns an empty list, never null, when there is no adapter or the call is off the UI
        // thread.
        List<String> componentIds = Collections.emptyList();
        NativeAdAdapter nativeAdAdapter = getNativeAdAdapter();
        if ((nativeAdAdapter != null) && NativeAd.isUIThread()) {
            componentIds = nativeAdAdapter.getComponentIds(this);
        }

        return componentIds;
    }

    /**
     * Get an existing native component or create a new one.
     *
     * @param context       context
     * @param componentId   component identifier
     * @param componentType component type
     * @param <T>           component class
     * @return native component
     */
    <T> T getOrCreateComponent(final Context context, final String componentId, final Class<T> componentType) {
        Object component = loadedComponents.get(componentId);
        // The cache is keyed by id alone. Asking for a cached id as a different type logs an error
        // and returns null rather than creating anything.
        if (componentType.isInstance(component)) {
            return componentType.cast(component);
        } else if (component != null) {
            logger.e(String.format("Loaded component '%s' is not an instance of '%s'", componentId,
                    componentType.getSimpleName()));
            return null;
        }

        NativeAdAdapter nativeAdAdapter = getNativeAdAdapter();
        // Components are only created on the UI thread. Elsewhere an uncached id yields null.
        if ((nativeAdAdapter != null) && NativeAd.isUIThread()) {
            if (VASTextView.class.equals(componentType)) {
                component = nativeAdAdapter.getText(this, context, componentId);
            } else if (VASDisplayMediaView.class.equals(componentType)) {
                component = nativeAdAdapter.getDisplayMedia(this, context, componentId);
            } else if (NativeComponentBundle.class.equals(componentType)) {
                component = nativeAdAdapter.getBundle(this, componentId);
            }

            // A null result is not cached, so the next request asks the adapter again.
            addComponent(componentId, component);
            return componentType.cast(component);
        }

        return null;
    }

    /**
     * Adds a loaded component to the cache.
     *
     * @param componentId component identifier
     * @param component   component to add to cache
     */
    void addComponent(final String componentId, final Object component) {
        // The first component stored for an id wins; later ones are ignored.
        if (component == null) {
            return;
        } else if (loadedComponents.containsKey(componentId)) {
            return;
        }
        loadedComponents.put(componentId, component);

        // Only views for publisher-required ids are watched; bundles and other views are not.
        if (component instanceof View) {
            if (requiredComponentIds.contains(componentId)) {
                startWatchingComponentViewability(componentId, (View) component);
            }
        }
    }

    private NativeAdAdapter getNativeAdAdapter() {
        NativeAdAdapter nativeAdAdapter = null;
        NativeAd nativeAd = getAd();
        if ((nativeAd != null) && (nativeAd.ad != null)) {
            // The ad's adapter must implement NativeAdAdapter, or this cast throws
            // ClassCastException.
            nativeAdAdapter = (NativeAdAdapter) nativeAd.ad.getAdAdapter();
        }

        return nativeAdAdapter;
    }
}
