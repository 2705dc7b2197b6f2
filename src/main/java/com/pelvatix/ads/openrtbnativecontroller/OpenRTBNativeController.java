package com.pelvatix.ads.openrtbnativecontroller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelvatix.ads.AdContent;
import com.pelvatix.ads.ErrorInfo;
import com.pelvatix.ads.Logger;
import com.pelvatix.ads.support.utils.ActivityUtils;
import com.pelvatix.ads.utils.HttpUtils;
import com.pelvatix.ads.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A controller for the native payload of an OpenRTB bid response.
 */
public class OpenRTBNativeController {

    //region Fields
    private static final Logger logger = Logger.getInstance(OpenRTBNativeController.class);

    private static final String NATIVE_OBJECT = "native";
    private static final String DEFAULT_VERSION = "1.1";
    private static final String VERSION_1 = "1";
    private static final String VERSION_1_1 = "1.1";
    private static final String LINK_OBJECT = "link";
    private static final String TITLE_OBJECT = "title";
    private static final String IMG_OBJECT = "img";
    private static final String DATA_OBJECT = "data";

    /**
     * Error loading the asset into memory.
     */
    public static final int ERROR_LOADING_ASSET = -2;

    /**
     * Failed to create assets.
     */
    public static final int ERROR_CREATING_ASSETS = -1;

    /**
     * Timed out waiting for all assets to load.
     */
    public static final int ERROR_LOAD_TIMED_OUT = -3;

    /**
     * An asset load is already active.
     */
    public static final int ERROR_ASSET_LOAD_IN_PROGRESS = -4;

    /**
     * The native payload and assets have not yet been created.
     */
    public static final int ERROR_NOT_CREATED = -5;
    /**
     * At most five asset loads run at once. Further loads wait in the executor's queue.
     */
    private static final int MAX_THREADS = 5;
    //endregion

    //region Message codes
    private static final int LOAD_ASSETS = 0;
    private static final int LOAD_TIMED_OUT = 1;
    private static final int ASSET_LOADED = 2;
    private static final int ABORT_LOAD = 3;
    private static final int LOAD_ASSETS_COMPLETE = 4;
    private static final int RELEASE_ASSETS = 5;
    //endregion

    //region Private members
    private final Handler handler;
    private final ExecutorService executorService;
    private NativeObject nativeObject;
    private LoadAssetsMessage activeLoadAssetsMessage;
    private Map<String, Integer> componentAssetMap;
    //endregion

    /**
     * Returns the ad type for the controller.
     *
     * @return the ad type for the controller.
     */
    public String getAdType() {
        return "inline";
    }

    //region Nested types

    /**
     * A listener for receiving asset load completion events.
     */
    public interface LoadAssetsListener {
        /**
         * Invoked when the {@link OpenRTBNativeController#loadAssets(int, LoadAssetsListener)} method
         * completes.
         *
         * @param errorInfo the error information if the operation failed.
         */
        void onComplete(ErrorInfo errorInfo);
    }

    /**
     * A listener for receiving post-click events.
     */
    public interface OpenRTBNativeControllerListener {
        void onAdLeftApplication();
    }

    /**
     * The parsed native payload. Assets are keyed by their payload id.
     */
    static class NativeObject {
        String version;

        Link link;

        List<String> impTrackers;

        String jsTracker;

        Map<Integer, Asset> assets;

        void createAssets(final String content) throws Exception {
            logger.d("Preparing content");
            JSONObject rootObject = new JSONObject(content);
            JSONObject nativeObject = rootObject.getJSONObject(NATIVE_OBJECT);
            // A payload without "ver" is treated as version 1.1.
            version = nativeObject.optString("ver", DEFAULT_VERSION);
            JSONObject linkObject = nativeObject.getJSONObject(LINK_OBJECT);
            link = createLink(linkObject);
            assets = createAssetMap(nativeObject.getJSONArray("assets"), link);
            // An asset with no title, img or data object is skipped, so a payload holding only
            // such assets is rejected here.
            if (assets.size() == 0) {
                throw new Exception("Content does not contain any valid assets");
            }
            JSONArray impTrackersArray = nativeObject.optJSONArray("imptrackers");
            if (impTrackersArray != null) {
                // A copy-on-write list lets the tracking runnable iterate a snapshot while
                // onReleaseAssets clears the list.
                impTrackers = new CopyOnWriteArrayList<String>(convertToStringArray(impTrackersArray));
            }
            jsTracker = nativeObject.optString("jstracker", null);
        }

        static Link createLink(JSONObject linkObject) throws JSONException {
            return createLink(linkObject, null);
        }

        static Link createLink(JSONObject linkObject, List<String> clickTrackerUrls) throws JSONException {
            String url = linkObject.getString("url");
            JSONArray clickTrackersArray = linkObject.optJSONArray("clicktrackers");
            // An asset link without its own clicktrackers shares the top-level link's tracker list
            // instance.
            List<String> linkClickTrackers = clickTrackersArray != null
                    ? new CopyOnWriteArrayList<String>(convertToStringArray(clickTrackersArray))
                    : clickTrackerUrls;
            String fallback = linkObject.optString("fallback", null);
            return new Link(url, linkClickTrackers, fallback);
        }

        static Map<Integer, Asset> createAssetMap(JSONArray assetArray, final Link defaultLink) throws JSONException {
            // A concurrent map, because getAsset reads it on caller threads while onReleaseAssets
            // may clear it on the handler thread.
            Map<Integer, Asset> assetMap = new ConcurrentHashMap<Integer, Asset>();
            for (int i = 0; i < assetArray.length(); i++) {
                JSONObject assetObject = assetArray.getJSONObject(i);
                int id = assetObject.getInt("id");
                // A missing "required" or a value of 0 makes the asset optional. Any positive
                // value makes it required.
                boolean required = assetObject.optInt("required") > 0;
                // An asset without its own link uses the top-level Link object itself.
                Link link = assetObject.has(LINK_OBJECT) ? createLink(assetObject.getJSONObject(LINK_OBJECT), defaultLink.clickTrackerUrls) : defaultLink;
                if (assetObject.has(TITLE_OBJECT)) {
                    String text = assetObject.getJSONObject(TITLE_OBJECT).getString("text");
                    TitleAsset titleAsset = new TitleAsset(required, link, text);
                    // A repeated id replaces the earlier asset with that id.
                    assetMap.put(id, titleAsset);
                } else if (assetObject.has(IMG_OBJECT)) {
                    JSONObject imgObject = assetObject.getJSONObject(IMG_OBJECT);
                    String url = imgObject.getString("url");
                    // Width and height stay null, not 0, when absent from the payload.
                    Integer w = imgObject.has("w") ? imgObject.getInt("w") : null;
                    Integer h = imgObject.has("h") ? imgObject.getInt("h") : null;
                    ImageAsset imageAsset = new ImageAsset(required, link, url, w, h);
                    assetMap.put(id, imageAsset);
                } else if (assetObject.has(DATA_OBJECT)) {
                    JSONObject dataObject = assetObject.getJSONObject(DATA_OBJECT);
                    String value = dataObject.getString("value");
                    String label = dataObject.optString("label", null);
                    DataAsset dataAsset = new DataAsset(required, link, value, label);
                    assetMap.put(id, dataAsset);
                }
            }
            return assetMap;
        }
    }

    /**
     * A clickable link
     */
    public static class Link {
        private final String url;
        private final List<String> clickTrackerUrls;
        private final String fallback;

        Link(final String url, List<String> clickTrackerUrls, final String fallback) {
            this.url = url;
            this.clickTrackerUrls = clickTrackerUrls;
            this.fallback = fallback;
        }

        /**
         * @return The primary link URL.
         */
        public String getUrl() {
            return url;
        }

        /**
         * @return The click tracker URLs, if any. Fired by calling
         * {@link OpenRTBNativeController#fireClick(Context, String, OpenRTBNativeControllerListener)}.
         */
        public List<String> getClickTrackerUrls() {
            return clickTrackerUrls;
        }

        /**
         * @return The fallback URL to be used in case the URL scheme of link URL fails.
         */
        public String getFallback() {
            return fallback;
        }
    }

    public abstract static class Asset {
        private final boolean required;
        private final Link link;

        Asset(final boolean required, final Link link) {
            this.required = required;
            this.link = link;
        }

        /**
         * @return True if loading of this asset is required.
         */
        public boolean isRequired() {
            return required;
        }

        /**
         * @return The associated link.
         */
        public Link getLink() {
            return link;
        }

        /**
         * @return True if this asset is loaded into memory.
         */
        public boolean isLoaded() {
            return false;
        }

        /**
         * Title and data assets already hold their content from parsing, so this base load
         * succeeds without work.
         */
        ErrorInfo load() {
            return null;
        }
    }

    /**
     * A title asset.
     */
    public static class TitleAsset extends Asset {
        private final String text;

        TitleAsset(boolean required, final Link link, final String text) {
            super(required, link);
            this.text = text;
        }

        /**
         * @return This title asset's text.
         */
        public String getText() {
            return text;
        }

        public boolean isLoaded() {
            return text != null;
        }
    }

    /**
     * An image asset.
     */
    public static class ImageAsset extends Asset {
        private final String bitmapUrl;
        private final Integer width;
        private final Integer height;
        private Bitmap bitmap;

        ImageAsset(boolean required, final Link link, final String bitmapUrl, final Integer width, final Integer height) {
            super(required, link);
            this.bitmapUrl = bitmapUrl;
            this.width = width;
            this.height = height;
        }

        /**
         * @return The bitmap for this asset.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * @return The width of this asset.
         */
        public Integer getWidth() {
            return width;
        }

        /**
         * @return The height of this asset.
         */
        public Integer getHeight() {
            return height;
        }

        ErrorInfo load() {
            HttpUtils.Response response = HttpUtils.getBitmapFromGetRequest(bitmapUrl);
            ErrorInfo errorInfo = null;
            // Only status 200 counts as success. Any other code gives ERROR_LOADING_ASSET, which
            // aborts the load only if the asset is required.
            if (response.code == 200) {
                bitmap = response.bitmap;
            } else {
                errorInfo = new ErrorInfo(OpenRTBNativeController.class.getName(),
                        String.format("Failed to load bitmap at url '%s' with response code %d", bitmapUrl, response.code), ERROR_LOADING_ASSET);
            }
            return errorInfo;
        }

        public boolean isLoaded() {
            return bitmap != null;
        }
    }

    /**
     * A data asset.
     */
    public static class DataAsset extends Asset {
        private final String value;
        private final String label;

        DataAsset(boolean required, final Link link, final String value, String label) {
            super(required, link);
            this.value = value;
            this.label = label;
        }

        /**
         * @return The value of this data asset.
         */
        public String getValue() {
            return value;
        }

        /**
         * @return The label for this data asset, if available.
         */
        public String getLabel() {
            return label;
        }

        public boolean isLoaded() {
            return value != null;
        }
    }

    /**
     * One per loadAssets call. After construction it is mutated only on the handler thread.
     */
    static class LoadAssetsMessage {
        final int timeout;
        final LoadAssetsListener loadAssetsListener;
        int numRequested;
        int numReceived;
        ErrorInfo errorInfo;
        boolean aborted;
        boolean timedOut;

        LoadAssetsMessage(final int timeout, final LoadAssetsListener loadAssetsListener) {
            this.timeout = timeout;
            this.loadAssetsListener = loadAssetsListener;
            this.numRequested = 0;
            this.numReceived = 0;
        }
    }

    static class AssetLoadedMessage {
        final LoadAssetsMessage loadAssetsMessage;
        final Asset asset;
        final ErrorInfo errorInfo;

        AssetLoadedMessage(LoadAssetsMessage loadAssetsMessage, Asset asset, ErrorInfo errorInfo) {
            this.loadAssetsMessage = loadAssetsMessage;
            this.asset = asset;
            this.errorInfo = errorInfo;
        }
    }
    //endregion

    //region Constructor

    public OpenRTBNativeController() {
        HandlerThread thread = new HandlerThread(OpenRTBNativeController.class.getName());
        thread.start();

        // Every message handler below runs one at a time on this single thread, so
        // activeLoadAssetsMessage and the counters and flags of each LoadAssetsMessage are read
        // and written only here and need no locking. The listener's onComplete is also called on
        // this thread.
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (msg == null) {
                    return true;
                }

                switch (msg.what) {
                    case LOAD_ASSETS: {
                        onLoadAssets((LoadAssetsMessage) (msg.obj));
                        break;
                    }

                    case LOAD_TIMED_OUT: {
                        onLoadTimedOut((LoadAssetsMessage) (msg.obj));
                        break;
                    }

                    case ASSET_LOADED: {
                        onAssetLoaded((AssetLoadedMessage) (msg.obj));
                        break;
                    }

                    case ABORT_LOAD: {
                        onLoadAborted();
                        break;
                    }

                    case LOAD_ASSETS_COMPLETE: {
                        onLoadAssetsComplete((LoadAssetsMessage) (msg.obj));
                        break;
                    }

                    case RELEASE_ASSETS: {
                        onReleaseAssets();
                        break;
                    }

                    default: {
                        logger.w(String.format("Received unexpected message with what = %d", msg.what));
                        break;
                    }
                }

                return true;
            }
        });
        executorService = Executors.newFixedThreadPool(MAX_THREADS);
    }
    //endregion

    /**
     * Parses the native payload json and creates assets.
     *
     * @param adContent An {@link com.pelvatix.ads.AdContent} containing the native payload.
     * @return An {@link ErrorInfo} if payload cannot be parsed or assets could not be created -- null otherwise.
     */
    public ErrorInfo prepare(final AdContent adContent) {
        // This runs on the caller's thread, not the handler thread.
        nativeObject = new NativeObject();
        try {
            nativeObject.createAssets(adContent.getContent());
            createComponentAssetMap(adContent.getMetadata());
        } catch (Exception e) {
            // The partly filled object is discarded, so getters return null and loadAssets reports
            // ERROR_NOT_CREATED. A non-null nativeObject therefore implies componentAssetMap was
            // built.
            nativeObject = null;
            ErrorInfo errorInfo = new ErrorInfo(OpenRTBNativeController.class.getName(),
                    "Error creating assets", ERROR_CREATING_ASSETS);
            logger.e(errorInfo.toString(), e);
            return errorInfo;
        }
        return null;
    }

    /**
     * @return The link for this native payload, if available.
     */
    public Link getLink() {
        return nativeObject == null ? null : nativeObject.link;
    }

    /**
     * @return The impression tracker URLs for this payload, if available.
     */
    public List<String> getImpressionTrackers() {
        return nativeObject == null ? null : nativeObject.impTrackers;
    }

    /**
     * @return JavaScript tracker URL for this payload.
     */
    public String getJSTracker() {
        return nativeObject == null ? null : nativeObject.jsTracker;
    }

    //region Load asset methods

    /**
     * Loads the assets associated with a payload.
     * <p>
     * NOTE: This method must be called before
     * the assets will be available
     *
     * @param timeoutMillis      Length of time in milliseconds before timing out.
     * @param loadAssetsListener Notified when operation has completed.
     */
    public void loadAssets(final int timeoutMillis, final LoadAssetsListener loadAssetsListener) {
        if (loadAssetsListener == null) {
            logger.e("LoadAssetsListener cannot be null");
            return;
        }
        // This returns at once. Loading and the listener callback happen on the handler thread.
        handler.sendMessage(handler.obtainMessage(LOAD_ASSETS, new LoadAssetsMessage(timeoutMillis, loadAssetsListener)));
    }

    //region Message handler methods
    void onLoadAssets(final LoadAssetsMessage loadAssetsMessage) {
        // This fails when prepare was never called or failed, since a failed prepare resets
        // nativeObject to null.
        if (nativeObject == null) {
            loadAssetsMessage.errorInfo = new ErrorInfo(OpenRTBNativeController.class.getName(),
                    "Native object has not been created", ERROR_NOT_CREATED);
            onError(loadAssetsMessage);
            return;
        }
        // A second request is answered at once with ERROR_ASSET_LOAD_IN_PROGRESS through its own
        // listener. The active request is left untouched.
        if (!setActiveLoadAssetsRequest(loadAssetsMessage)) {
            return;
        }
        loadAssetsMessage.numRequested = nativeObject.assets.size();
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d(String.format("Requesting load of %d assets", loadAssetsMessage.numRequested));
        }

        // A timeout of zero or less schedules no timeout. The load then ends only when every
        // result arrives, a required asset fails, or the load is aborted.
        if (loadAssetsMessage.timeout > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(LOAD_TIMED_OUT, loadAssetsMessage), loadAssetsMessage.timeout);
        }
        for (final Integer assetId : nativeObject.assets.keySet()) {
            final Asset asset = nativeObject.assets.get(assetId);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ErrorInfo errorInfo = asset.load();
                    // The asset loads on an executor thread, but its result is posted back here so
                    // that counting, abort and completion are all decided on the handler thread.
                    handler.sendMessage(handler.obtainMessage(ASSET_LOADED, new AssetLoadedMessage(loadAssetsMessage, asset, errorInfo)));
                }
            };
            executorService.execute(runnable);
        }
    }

    void onAssetLoaded(final AssetLoadedMessage assetLoadedMessage) {
        LoadAssetsMessage loadAssetsMessage = assetLoadedMessage.loadAssetsMessage;
        // The result carries the request it belongs to, so late results from an aborted or
        // timed-out request are dropped and never counted toward a newer request.
        if (loadAssetsMessage.aborted) {
            logger.d("Ignoring asset loaded after abort");
            return;
        }
        if (loadAssetsMessage.timedOut) {
            logger.d("Ignoring asset loaded after timeout");
            return;
        }
        // Failed results are counted too, so a failed optional asset still moves the load toward
        // completion. With 3 assets and one optional image failing, numReceived reaches 3 ==
        // numRequested and the listener gets a null error.
        loadAssetsMessage.numReceived++;
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d(String.format("%d assets loaded", loadAssetsMessage.numReceived));
        }
        if (assetLoadedMessage.errorInfo != null) {
            if (assetLoadedMessage.asset.isRequired()) {
                logger.d("Aborting asset load due to error loading a required asset");
                // Setting aborted makes the handler drop any results still arriving for this
                // request. Completion is posted rather than called directly, so
                // activeLoadAssetsMessage stays set until that message is handled.
                loadAssetsMessage.aborted = true;
                loadAssetsMessage.errorInfo = assetLoadedMessage.errorInfo;
                handler.sendMessage(handler.obtainMessage(LOAD_ASSETS_COMPLETE, loadAssetsMessage));
                return;
            }
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d(String.format("Error loading optional asset -- continuing: %s", assetLoadedMessage.errorInfo));
            }
        }
        if (loadAssetsMessage.numReceived == loadAssetsMessage.numRequested) {
            handler.sendMessage(handler.obtainMessage(LOAD_ASSETS_COMPLETE, loadAssetsMessage));
        }
    }

    boolean setActiveLoadAssetsRequest(final LoadAssetsMessage loadAssetsMessage) {
        if (activeLoadAssetsMessage != null) {
            loadAssetsMessage.errorInfo = new ErrorInfo(OpenRTBNativeController.class.getName(),
                    "Only one active load request allowed at a time", ERROR_ASSET_LOAD_IN_PROGRESS);
            onError(loadAssetsMessage);
            return false;
        }
        activeLoadAssetsMessage = loadAssetsMessage;
        return true;
    }

    /**
     * Aborts loading of assets associated with the current payload.
     */
    public void abortLoadAssets() {
        // Abort is asynchronous. It has no effect when no load is active by the time it is
        // handled.
        handler.sendMessage(handler.obtainMessage(ABORT_LOAD));
    }

    void onLoadAborted() {
        if (activeLoadAssetsMessage == null) {
            logger.d("No active load to abort");
        } else {
            activeLoadAssetsMessage.aborted = true;
            activeLoadAssetsMessage = null;
            // This drops every pending message and runnable on this handler: the pending timeout,
            // queued asset results, and any tracking-URL runnables from fireTrackingUrls that have
            // not run yet. The aborted request's listener is not called.
            handler.removeCallbacksAndMessages(null);
        }
    }

    void onLoadTimedOut(final LoadAssetsMessage loadAssetsMessage) {
        // A timeout is honoured only for the request that is still active, compared by identity.
        if (activeLoadAssetsMessage != loadAssetsMessage) {
            logger.d("Asset load request timed out but is no longer the active request");
            return;
        }
        activeLoadAssetsMessage.timedOut = true;
        loadAssetsMessage.errorInfo = new ErrorInfo(OpenRTBNativeController.class.getName(),
                "Load assets timed out", ERROR_LOAD_TIMED_OUT);
        // This is already on the handler thread, so completion is called directly. The timedOut
        // flag makes the handler drop asset results that arrive later.
        onLoadAssetsComplete(loadAssetsMessage);
    }

    void onLoadAssetsComplete(final LoadAssetsMessage loadAssetsMessage) {
        if (loadAssetsMessage.errorInfo == null) {
            logger.d("Asset loading completed successfully");
        } else {
            logger.e(String.format("Asset loading completed with error: %s", loadAssetsMessage.errorInfo.toString()));
        }
        activeLoadAssetsMessage = null;
        // The same full clear as on abort. It also removes the pending timeout, so a finished
        // request cannot later report a timeout.
        handler.removeCallbacksAndMessages(null);
        LoadAssetsListener loadAssetsListener = loadAssetsMessage.loadAssetsListener;
        if (loadAssetsListener != null) {
            loadAssetsListener.onComplete(loadAssetsMessage.errorInfo);
        }
    }

    /**
     * This only reports to the given listener and does not change activeLoadAssetsMessage, so any
     * load already running goes on.
     */
    void onError(final LoadAssetsMessage loadAssetsMessage) {
        logger.e(loadAssetsMessage.errorInfo.toString());
        LoadAssetsListener loadAssetsListener = loadAssetsMessage.loadAssetsListener;
        if (loadAssetsListener != null) {
            loadAssetsListener.onComplete(loadAssetsMessage.errorInfo);
        }
    }

    //endregion

    /**
     * @param componentId The component ID.
     * @return The {@link com.pelvatix.ads.openrtbnativecontroller.OpenRTBNativeController.Asset} for the specified componentId, if this
     * native payload has been created and the asset exists. Otherwise, null is returned.
     */
    public Asset getAsset(final String componentId) {
        if (nativeObject == null) {
            return null;
        }
        // The component ID is mapped to a payload asset id. An unknown component, or an id the
        // payload does not contain, gives null.
        Integer assetId = componentAssetMap.get(componentId);
        if (assetId == null) {
            return null;
        }
        return nativeObject.assets.get(assetId);
    }

    /**
     * @return The default click action.
     */
    public String getDefaultAction() {
        return nativeObject == null || nativeObject.link == null ? null : nativeObject.link.url;
    }

    /**
     * @return A list of all asset component IDs, if the native payload has been created.
     */
    public List<String> getComponentIds() {
        // This lists all component IDs in the static map, whether or not the payload holds a
        // matching asset.
        if (componentAssetMap == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(componentAssetMap.keySet());
    }

    //endregion

    //region Fire event methods

    /**
     * Fires the impression callback.
     */
    public void fireImpression() {
        fireTrackingUrls(getImpressionTrackers());
    }

    /**
     * Fires a click for an associated componentId.
     *
     * @param context     The {@link Context} to be used.
     * @param componentId Associated component ID.
     */
    public void fireClick(Context context, final String componentId, OpenRTBNativeControllerListener listener) {
        Asset asset = getAsset(componentId);
        if (asset == null) {
            logger.e(String.format("Unable to fire click for unknown component '%s'", componentId));
            return;
        }
        Link link = asset.getLink();
        if (link == null) {
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d(String.format("Unable to fire click - Link is null for component '%s'", componentId));
            }
            return;
        }
        // Click trackers fire before navigation and regardless of whether it succeeds.
        fireTrackingUrls(link.getClickTrackerUrls());
        invokeLinkWithFallback(context, link, listener);
    }

    /**
     * Invokes the default action for this native payload.
     *
     * @param context The {@link Context} to be used.
     */
    public void invokeDefaultAction(final Context context, OpenRTBNativeControllerListener listener) {
        Link link = getLink();
        if (link == null) {
            if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                logger.d("Cannot invoke default action. Link is null");
            }
            return;
        }
        invokeLinkWithFallback(context, link, listener);
    }
    //endregion

    //region Package private

    /**
     * Invokes the url associated with the {@link Link}. If that url fails, then the
     * fallback url is attempted. If both fail, no action is taken.
     *
     * @param context The context to be used for starting activities.
     * @param link    The link to be invoked.
     */
    static void invokeLinkWithFallback(final Context context, final Link link, OpenRTBNativeControllerListener listener) {
        if (link == null) {
            return;
        }

        // First try the url.
        if (invokeAction(context, link.url, listener)) {
            return;
        }
        logger.d("Invoking url failed. Attempting to use fallback url");

        // If the fallback is not null, try it.
        if (!invokeAction(context, link.fallback, listener)) {
            logger.d("Invoking fallback url failed.");
        }
    }

    /**
     * Starts an activity given the provided uri. If successful, notifies the {@link
     * OpenRTBNativeControllerListener}.
     *
     * @param context The context to be used for starting the activity.
     * @param url     The uri containing the url to be invoked.
     * @return true if the activity start, without exception.
     */
    static boolean invokeAction(final Context context, final String url,
                                OpenRTBNativeControllerListener listener) {
        if (context == null || url == null) {
            logger.d("Unable to invoke action when context or url is null");
            return false;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d(String.format("Invoking url '%s'", url));
        }

        // Only activities matching MATCH_DEFAULT_ONLY count. When none resolve, the URL is treated
        // as unsupported and the fallback is tried.
        if (canOpenIntent(context, intent)) {
            if (ActivityUtils.startActivity(context, intent)) {
                // Notify listener so that app can pause
                if (listener != null) {
                    // The listener hears only about a successful start, never about failed or
                    // fallback attempts that also fail.
                    listener.onAdLeftApplication();
                }
                return true;
            }
        }
        if (Logger.isLogLevelEnabled(Log.DEBUG)) {
            logger.d(String.format("Invalid or unsupported url '%s'", url));
        }
        return false;
    }

    /**
     * Determines if the provided {@link Intent} can be started.
     *
     * @param context The {@link Context} to be used.
     * @param intent  The {@link Intent} to check.
     * @return true if an app is able to receive the intent.
     */
    static boolean canOpenIntent(final Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Makes a request to each url in urlList.
     */
    void fireTrackingUrls(final List<String> urlList) {
        if (urlList == null || urlList.isEmpty()) {
            logger.d("No tracking urls to fire");
            return;
        }
        // An unmodifiable view over the caller's list, not a copy. The copy-on-write tracker lists
        // give the loop a stable snapshot.
        final List<String> urls = Collections.unmodifiableList(urlList);
        // Requests run on the handler thread, queued in order with load messages. A later abort or
        // completion can remove them before they run.
        handler.post(new Runnable() {
            public void run() {
                for (String url : urls) {
                    // Null or empty entries are skipped rather than requested.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (Logger.isLogLevelEnabled(Log.DEBUG)) {
                        logger.d(String.format("Firing tracking url '%s'", url));
                    }
                    HttpUtils.getContentFromGetRequest(url);
                }
            }
        });
    }
    //endregion

    //region Exclusively package private methods - for unit testing
    @SuppressWarnings({"UnusedParameters"})
    void createComponentAssetMap(final Map<String, Object> metadata) {
        // Static map of component IDs to OpenRTB asset IDs; the metadata is not used.
        componentAssetMap = new HashMap<String, Integer>();
        componentAssetMap.put("title", 100100100);
        componentAssetMap.put("body", 100101100);
        componentAssetMap.put("iconImage", 100102100);
        componentAssetMap.put("mainImage", 100103100);
        componentAssetMap.put("callToAction", 100104100);
        componentAssetMap.put("rating", 100105100);
        componentAssetMap.put("disclaimer", 100106100);
    }

    //endregion

    //region Exclusively private methods
    static String[] convertToStringArray(final JSONArray jsonArray) throws JSONException {
        // A null array gives an empty array, not null.
        if (jsonArray == null) {
            return new String[0];
        }

        String[] array = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            array[i] = jsonArray.getString(i);
        }
        return array;
    }
    //endregion

    //region Release

    /**
     * Releases the native assets, freeing associated resources, if available.
     */
    public void release() {
        // Release is queued behind any messages already sent, so it happens after them.
        handler.sendMessage(handler.obtainMessage(RELEASE_ASSETS));
    }

    void onReleaseAssets() {
        logger.d("Releasing native assets");
        // Any active load is aborted first, so its listener is not called and its late results are
        // dropped.
        onLoadAborted();
        executorService.shutdown();
        handler.getLooper().quit();
        if (nativeObject == null) {
            return;
        }
        // Only assets and impression trackers are cleared. The link and JS tracker stay readable,
        // and getAsset returns null afterwards.
        if (nativeObject.assets != null) {
            nativeObject.assets.clear();
        }
        if (nativeObject.impTrackers != null) {
            nativeObject.impTrackers.clear();
        }
    }
    //endregion

    //plugin management methods

    /**
     * Determines if this controller accepts the ad content for the OpenRTB controller. If so,
     * returns true. Otherwise, returns false.
     *
     * @param adContent The ad content to be used.
     * @return true if this controller accepts the content.
     */
    public static boolean accepts(final AdContent adContent) {
        if (adContent == null) {
            return false;
        }
        String content = adContent.getContent();
        if (content == null) {
            return false;
        }
        try {
            JSONObject rootObject = new JSONObject(content);
            JSONObject nativeObject = rootObject.getJSONObject(NATIVE_OBJECT);
            String version = nativeObject.optString("ver", DEFAULT_VERSION);
            // Version "1" is accepted without structure checks. "1.1", or a missing version, also
            // needs an assets array and a link object. Any other version is rejected.
            if (VERSION_1.equalsIgnoreCase(version)) {
                // Version compatibility has been verified
            } else if (VERSION_1_1.equalsIgnoreCase(version)) {
                nativeObject.getJSONArray("assets");
                nativeObject.getJSONObject(LINK_OBJECT);
            } else {
                return false;
            }
            return true;
        } catch (JSONException ignore) {
        }
        return false;
    }
}
