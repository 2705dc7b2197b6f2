/*
 * Connects a Unity game to the AdHandler ad library on Android. Init builds a full-screen overlay
 * that holds a banner container, hands the container and an event Handler to AdHandler, and
 * reports back to a named Unity object through UnityPlayer.UnitySendMessage. Banner placement
 * lives in shared fields: alignment codes, pixel position, scale, rotation and visibility. Public
 * setters change these fields, and SetBannerPosition applies them on the UI thread by rebuilding
 * layout rules and calling ApplyTransform. Full-screen ads are tracked per ad type in the received
 * and expected flag arrays: a show request for an unloaded ad starts a load, and AdHandler's
 * load-complete event finishes the show. Most view and AdHandler work is posted through
 * Activity.runOnUiThread, so calls from another thread run later in posting order.
 */
package com.xi.adoptlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.dralatec.traceback.DralatecTraceback;
import com.unity3d.player.UnityPlayer;
import com.xi.adhandler.AdEvent;
import com.xi.adhandler.AdHandler;
import com.xi.adhandler.AdIngaStats;
import com.xi.adhandler.util.XILog;
import com.xi.adoptlib.consts.AdTypeIdentifiers;
import com.xi.adoptlib.deviceid.DeviceIdHandler;
import com.xi.adoptlib.deviceid.IDeviceIdListener;
import com.xi.adoptlib.layouts.CustomRelativeLayout;
import com.xi.adoptlib.logging.ConsoleLogger;
import com.xi.adoptlib.logging.ILogger;
import com.xi.adoptlib.mainactivity.IMainActivityEventListener;
import com.xi.adoptlib.mainactivity.MainActivityWrapper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class AdOptimizer implements IAdOptimizer, IDeviceIdListener {
  // General fields
  private final Activity _receivedContext;
  private RelativeLayout _parentLayout = null;
  private RelativeLayout _adContainer = null;
  private Handler _interstitialHandler = null;
  /**
   * Unity object that receives every callback; it is null until Init stores it.
   */
  private String _callbacksGameObjectName;
  private ILogger _logger;
  private final DeviceIdHandler _deviceIdHandler;

  /**
   * Platform string passed to AdHandler.init; SetPlatform can change it only before Init.
   */
  private String _platform = "android";

  /**
   * Set from the orientation code in InitInner. It picks top (valign 4) or bottom (valign 5) as
   * the default banner edge, both there and in ResetBannerSettings.
   */
  private boolean _isUpside = true;

  /**
   * Banner size in pixels, converted from AdHandler's dp size. 0 means not yet computed, and the
   * GetBannerOriginal getters fill it in lazily.
   */
  private int _adContainerWidth = 0;
  private int _adContainerHeight = 0;

  /**
   * Uniform scale that ApplyTransform applies about the container centre. It is set directly, or
   * derived from a requested width or height.
   */
  private float _scale = 1.0f;
  /**
   * Absolute margins, used only when the matching alignment is 0; -1 means no margin is set.
   */
  private int _x = -1;
  private int _y = -1;
  /**
   * Alignment codes. Horizontal: 0 absolute, 1 left, 2 right, 3 centre. Vertical: 0 absolute, 3
   * centre, 4 top, 5 bottom.
   */
  private int _halign = 0;
  private int _valign = 0;
  /**
   * Holds an Android View constant; SetVisibility only ever writes VISIBLE or INVISIBLE.
   */
  private int _visibility = View.VISIBLE;
  /**
   * True after RotateBanner with code 0 or 1. It switches the alignment helpers to their rotated
   * offset formulas.
   */
  private boolean _rotated = false;

  /**
   * Translation in pixels, computed by the alignment helpers and applied by ApplyTransform.
   */
  private int _bannerDx = 0;
  private int _bannerDy = 0;

  // Ad specific
  private boolean[] _fsAdReceived = new boolean[5];
  /**
   * Both flag arrays are indexed by ad type 0 to 4. Received marks a load that AdHandler reported
   * and that has not been shown yet. Expected marks a show requested before the load finished.
   */
  private boolean[] _fsAdExpected = new boolean[5];

  /**
   * Per-network enable maps for banners and full-screen ads; null means nothing was configured.
   * InitInner passes them to AdHandler.
   */
  private SparseBooleanArray _networks = null;
  private SparseBooleanArray _interNetworks = null;

  /**
   * Set only inside the Init runnable on the UI thread, after InitInner has finished.
   */
  private boolean _isInitialized = false;

  private boolean _restrictDataCollection = true;

  private MainActivityEventListener _mainActivityEventListener;

  /**
   * Creates only the device-id helper and the logger; no views are built and no AdHandler call is
   * made until Init.
   */
  public AdOptimizer(Activity context) {
    _receivedContext = context;
    _deviceIdHandler = new DeviceIdHandler(_receivedContext);
    _logger = new ConsoleLogger();
  }

  @Override
  public void Init(final String shortName, final int adOrientation, final boolean isDebugMode, final String callbacksObjectName) {
    // Once a first Init has completed, any later call returns here, so the overlay is never built
    // twice.
    if (_isInitialized) {
      LogMessage("AdOptimizer is already initialized", 1);
      return;
    }

    SetLogEnabled(isDebugMode);
    
    LogMessage("Init called");

    // Stored before the UI runnable is posted, so the AdCreatedCallback sent inside it reaches
    // this object.
    _callbacksGameObjectName = callbacksObjectName;

    // InitInner has to run on the UI thread because it builds views and creates a Handler bound to
    // that thread's looper. The flag is set last, so setters called before this runnable runs
    // return without effect.
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdOptimizer.this.InitInner(shortName, adOrientation);

        AdOptimizer.this.UnitySendMessage("AdCreatedCallback");

        _isInitialized = true;
      }
    });
  }

  @Override
  public void InitInga(final String statsUrl, final String appId, final String appsFlyerId, final String deviceId, final String platform, final String version, final String userId, final String secretKey, final int sendIntervalSec, final int isTest) {
    RunOnUiThread(new Runnable() {
      public void run() {
        // Each null argument is replaced with the string N/A before it reaches AdIngaStats.
        AdIngaStats.init(
                statsUrl != null ? statsUrl : "N/A",
                appId != null ? appId : "N/A",
                appsFlyerId != null ? appsFlyerId : "N/A",
                deviceId != null ? deviceId : "N/A",
                platform != null ? platform : "N/A",
                version != null ? version : "N/A",
                userId != null ? userId : "N/A",
                secretKey != null ? secretKey : "N/A",
                sendIntervalSec,
                isTest
        );

        AdOptimizer.this.LogMessage("Inga initialize");
      }
    });
  }

  @Override
  public void InitDralatec(final String appKey, final String customSecret) {
    RunOnUiThread(new Runnable() {
      public void run() {
        DralatecTraceback.getInstance().initialize(_receivedContext, appKey);

        AdOptimizer.this.LogMessage("DralatecTraceback initialize");
      }
    });
  }

  @Override
  public int GetBannerOriginalWidth() {
    // Computed lazily so the size is available before Init; for example, 320 dp at density 2.0
    // gives 640 px. InitInner later overwrites this cache with the same conversion.
    if (_adContainerWidth == 0) {
      _adContainerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              AdHandler.getBannerWidth(_receivedContext), _receivedContext.getResources().getDisplayMetrics());
    }

    return _adContainerWidth;
  }

  @Override
  public int GetBannerOriginalHeight() {
    if (_adContainerHeight == 0) {
      _adContainerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              AdHandler.getBannerHeight(_receivedContext), _receivedContext.getResources().getDisplayMetrics());
    }

    return _adContainerHeight;
  }

  @Override
  public int GetVerticalAlignment() {
    return _valign;
  }

  @Override
  public int GetHorizontalAlignment() {
    return _halign;
  }

  @Override
  public int GetPositionY() {
    return _y;
  }

  @Override
  public int GetPositionX() {
    return _x;
  }

  @Override
  public int GetBannerHeight() {
    // Cached pixel size times the scale, truncated, and 0 until the size is computed. For example,
    // 50 px at scale 1.5 gives 75.
    return (int)(_adContainerHeight * _scale);
  }

  @Override
  public int GetBannerWidth() {
    return (int)(_adContainerWidth * _scale);
  }

  @Override
  public int GetVisibility() {
    // Maps to the code Unity receives: 1 visible, 0 invisible, -1 for any other View constant.
    switch (_visibility) {
      case View.VISIBLE: return 1;
      case View.INVISIBLE: return 0;
      default: return -1;
    }
  }

  @Override
  public void SetRestrictDataCollection(boolean shouldRestrict) {
    _restrictDataCollection = shouldRestrict;
  }

  @Override
  public boolean GetRestrictDataCollection() {
    // Before Init, the value that InitInner will hand to AdHandler; after Init, AdHandler's.
    return _isInitialized ? AdHandler.shouldRestrictDataCollection() : _restrictDataCollection;
  }

  @Override
  public void SetScale(final float scale) {
    // Ignored until Init completes. Otherwise a queued SetBannerPosition applies the new scale.
    if (!_isInitialized)
      return;

    _scale = scale;
    SetBannerPosition();
  }

  @Override
  public float GetScale() {
    return _scale;
  }

  @Override
  public void GetDeviceId() {
    // Asynchronous: the id comes back through OnDeviceIdReceived, which forwards it to Unity as
    // DevIDReceivedCallback.
    _deviceIdHandler.GetAId(this);
  }

  @Override
  public void LoadFullScreenAd(final int adType, int delayShow) {
    // delayShow is only logged. adType indexes the five-slot flag arrays, so it must be between 0
    // and 4.
    LogAdMessage(adType, "LoadFullScreenAd (" + delayShow + ")");

    if (!_isInitialized)
      return;

    // If the ad is not loaded yet, a load starts. If it is already loaded, it is shown only when a
    // show was requested earlier; otherwise it waits for a later ShowFullScreenAd.
    if (!_fsAdReceived[adType]) {
      LoadFullScreenAdImpl(adType);
    } else {
      LogAdMessage(adType, "already Loaded");

      if (_fsAdExpected[adType]) {
        LogAdMessage(adType, "display is expected, call show");
        _fsAdExpected[adType] = false;
        ShowFullScreenAd(adType);
      } else {
        LogAdMessage(adType, "display is not expected");
      }
    }
  }

  @Override
  public void ShowFullScreenAd(final int adType) {
    LogAdMessage(adType, "ShowFullScreenAd");

    if (!_isInitialized)
      return;

    // A loaded ad is shown at once. Otherwise a pending show is marked and a load starts; the
    // 10000 passed as the delay is only logged.
    if (_fsAdReceived[adType]) {
      LogAdMessage(adType, " is Loaded - displaying");
      ShowFullScreenAdImpl(adType);
    } else {
      LogAdMessage(adType, " is NOT Loaded, load it", 1);
      // Marks a pending show: when the load-complete event (20, 30, 40 or 50) arrives,
      // HandleAdEvent sees this flag, clears it and shows the ad; a failed load (21, 41 or 51)
      // clears it without a show.
      _fsAdExpected[adType] = true;
      LoadFullScreenAd(adType, 10000);
    }
  }

  @Override
  public int IsAdLoaded(final int adType) {
    // The AdHandler state query runs on the UI thread inside a FutureTask, and get() blocks the
    // caller until it finishes. runOnUiThread runs it at once when the caller is already on the UI
    // thread. Types other than 1, 3 and 4 report not loaded.
    FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        Boolean state = false;

        switch (adType) {
          case 1: state = AdHandler.getInterstitialAdState() == AdHandler.AdState.LOADED; break;
          case 4: state = AdHandler.getRewardedVideoAdState() == AdHandler.AdState.LOADED; break;
          case 3: state = AdHandler.getCustomAdState(AdHandler.CUSTOM_AD_OFFER_WALL) == AdHandler.AdState.LOADED; break;
        }

        return state;
      }
    });

    RunOnUiThread(task);

    Boolean result = false;

    try {
      result = task.get();

      LogMessage("IsAdLoaded(" + adType + ") = " + result);

      return result ? 1 : 0;
    } catch (Exception exc) { }

    return 0;
  }

  @Override
  public void RotateBanner(final int angleCode) {
      LogMessage("Rotate banner: " + (angleCode == 1 ? "90" : "-90"));

      RunOnUiThread(new Runnable() {
          @Override
          public void run() {
              if (_adContainer == null)
                  return;

              if (angleCode == 0)
                 _adContainer.setRotation(-90);
              else if (angleCode == 1)
                  _adContainer.setRotation(90);
              else
                  _adContainer.setRotation(0);

              // Codes 0 and 1 count as rotated; any other code, including a negative one, resets
              // the angle to 0.
              _rotated = angleCode == 0 || angleCode == 1;
          }
      });

      // Queued after the rotation runnable, so on the UI thread it sees the updated _rotated, and
      // the rotated offset formulas apply.
      SetBannerPosition();
  }

  @Override
  public void HandleSuspendResumeEvent(int eventType) {
    LogMessage("HandleSuspendResumeEvent (" + eventType + ")");
    // 0 suspends, 1 resumes and 2 shuts down; other codes are ignored.
    switch (eventType) {
      case 0: DoSuspend(); break;
      case 1: DoResume(); break;
      case 2: DoShutdown(); break;
    }
  }

  @Override
  public void RemoveAds() {
    LogMessage("RemoveAds");

    if (!_isInitialized)
      return;

    // Detaches the container, then the parent layout, then clears network config and the handler
    // in Shutdown. Once removed, a later call (the shutdown event runs RemoveAds too) has nothing
    // left to detach.
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_adContainer == null)
          return;

        if (_adContainer != null && _adContainer.getChildAt(0) != null) {
          // Makes the first child visible again before detaching, since SetVisibility may have
          // hidden it.
          _adContainer.getChildAt(0).setVisibility(View.VISIBLE);
        }

        ((ViewGroup)_adContainer.getParent()).removeView(_adContainer);
        _adContainer = null;

        ViewGroup parent = (ViewGroup)_parentLayout.getParent();
        parent.removeView(_parentLayout);
        _parentLayout = null;

        // Clears only the local config and the Handler reference. AdHandler.onDestroy is called in
        // DoShutdown, not here.
        Shutdown();
      }
    });
  }

  private void InitInner(String shortName, int adOrientation) {
    // Created on the UI thread with the no-argument constructor, so it binds to that thread's
    // looper and HandleAdEvent runs on the UI thread.
    _interstitialHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        AdOptimizer.this.HandleAdEvent(msg);
      }
    };

    // Orientation codes up to 2, and codes 5 and 6, put the banner at the top; 3, 4 and anything
    // above 6 put it at the bottom.
    _isUpside = adOrientation <= 2 || (adOrientation > 4 && adOrientation <= 6);

    _parentLayout = new CustomRelativeLayout(_receivedContext);
    _adContainer = new CustomRelativeLayout(_receivedContext);
    // These first rules centre the container and pin it to the chosen edge. SetBannerPosition
    // later replaces these params entirely.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);

    _halign = 3;

    if (_isUpside) {
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      _valign = 4;
    } else {
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      _valign = 5;
    }

    _adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    // The container sits inside a parent layout that addContentView lays over the whole Activity
    // content, so the banner floats above the existing views.
    _parentLayout.addView(_adContainer, lp);

    _receivedContext.addContentView(_parentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // The restriction flag and the network maps set before Init are handed to AdHandler ahead of
    // its init call.
    AdHandler.setRestrictDataCollection(_restrictDataCollection);

    AdHandler.setBannerNetworks(_networks);
    AdHandler.setInterNetworks(_interNetworks);

    // AdHandler receives the container to place banners in and the Handler to post ad events to.
    AdHandler.init(_receivedContext, shortName, _platform, _adContainer, _interstitialHandler);

    _mainActivityEventListener = new MainActivityEventListener(_logger);

    // Registers for Activity lifecycle forwarding; DoShutdown removes this listener.
    MainActivityWrapper.addListener(_mainActivityEventListener);

    LogMessage("RestrictDataCollection: " + AdHandler.shouldRestrictDataCollection());

    DisplayMetrics metrics = _receivedContext.getResources().getDisplayMetrics();
    // Pixel size from AdHandler's dp size and the display density. SetBannerWidth and
    // SetBannerHeight divide by it.
    _adContainerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHandler.getBannerWidth(_receivedContext), metrics);
    _adContainerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AdHandler.getBannerHeight(_receivedContext), metrics);

    // Applies any visibility chosen through SetVisibility before Init.
    _adContainer.setVisibility(_visibility);
    _adContainer.setBackgroundColor(0);

    LogMessage("Successfully initialized AdOptimizer");
  }

  @Override
  public void SetBannerWidth(int widthPixels) {
    if (!_isInitialized)
      return;

    if (widthPixels != ViewGroup.LayoutParams.MATCH_PARENT) {
      // The requested width becomes a uniform scale: 960 px on a 640 px banner gives 1.5.
      // MATCH_PARENT (-1) is ignored. Width and height share one scale, so the last call wins.
      _scale = (float)widthPixels / (float)_adContainerWidth;
      SetBannerPosition();
    }
  }

  @Override
  public void SetBannerHeight(int heightPixels) {
    if (!_isInitialized)
      return;

    if (heightPixels != ViewGroup.LayoutParams.MATCH_PARENT) {
      // Same as the width case but relative to the pixel height; for example, 75 px on a 50 px
      // banner gives 1.5.
      _scale = (float)heightPixels / (float)_adContainerHeight;
      SetBannerPosition();
    }
  }

  @Override
  public void ResetBannerSettings() {
    if (!_isInitialized)
      return;

    // The fields reset immediately. The view reset and the SetBannerPosition queued after it run
    // on the UI thread in that order.
    _halign = 3;
    if (_isUpside)
      _valign = 4;
    else
      _valign = 5;

    _x = _y = -1;
    _scale = 1.0f;
    _visibility = View.VISIBLE;

    RunOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (_adContainer == null)
                return;
            _adContainer.setVisibility(View.VISIBLE);
            _adContainer.setRotation(0);
            _rotated = false;
        }
    });

    SetBannerPosition();
  }

  @Override
  public void SetVerticalAlignment(int valign) {
    if (!_isInitialized)
      return;

    // Accepted codes are 0, 3, 4 and 5; others are ignored. Choosing an alignment drops any
    // absolute Y, so code 0 here leaves no top margin.
    if (valign >= 3 && valign <= 5 || valign == 0) {
      _y = -1;
      _valign = valign;
      SetBannerPosition();
    }
  }

  @Override
  public void SetHorizontalAlignment(int halign) {
    if (!_isInitialized)
      return;

    // Accepted codes are 0 to 3. Code 0, with _x reset to -1, adds no rule and no margin, so the
    // container sits at the parent's top-left default.
    if (halign >= 0 && halign <= 3) {
      _x = -1;
      _halign = halign;
      SetBannerPosition();
    }
  }

  @Override
  public void SetPositionY(int pixels) {
    if (!_isInitialized)
      return;

    // Switches this axis to absolute mode, so SetBannerPosition uses the value as a top margin.
    _valign = 0;
    _y = pixels;
    SetBannerPosition();
  }

  @Override
  public void SetPositionX(int pixels) {
    if (!_isInitialized)
      return;

    _halign = 0;
    _x = pixels;
    SetBannerPosition();
  }

  @Override
  public void SetLogEnabled(final boolean isEnabled) {
      // Toggles both this class's logger and the AdHandler library's log.
      _logger.SetEnabled(isEnabled);
      XILog.enableLog(isEnabled);
  }

  @Override
  public void DisableNetwork(int network) {
    // Created on first use, and each disabled network id maps to false. A later
    // SetInterNetworksConfig replaces the whole map.
    if (_interNetworks == null) {
        _interNetworks = new SparseBooleanArray();
    }

    _interNetworks.put(network, false);
  }

  @Override
  public void DisableBanner(int network) {
    if (_networks == null) {
        _networks = new SparseBooleanArray();
    }

    _networks.put(network, false);
  }

  @Override
  public void SetVisibility(int visibility) {
    // 0 hides and any other value shows. The value is stored even before Init, so InitInner can
    // apply it.
    _visibility = (visibility == 0) ? View.INVISIBLE : View.VISIBLE;

    if (_isInitialized) {
      RunOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Updates both the container and its first child; RemoveAds makes that child visible
          // again.
          if (_adContainer == null)
            return;
          _adContainer.setVisibility(_visibility);
          if (_adContainer.getChildAt(0) != null)
            _adContainer.getChildAt(0).setVisibility(_visibility);
        }
      });
    }
  }

  @Override
  public void SetPlatform(int platform) {
    // Takes effect only before Init, because InitInner passes _platform to AdHandler.init. Codes
    // other than 0 and 1 keep the current value.
    if (_isInitialized)
      return;

    if (platform == 0)
      _platform = "android";
    else if (platform == 1)
      _platform = "amazon";
  }

  @Override
  public int GetDeviceType() {
    return 0;
  }

  private void LoadFullScreenAdImpl(final int fsAdType) {
      RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        LogAdMessage(fsAdType, "loading");

        // Only types 1, 3 and 4 reach AdHandler; any other type only logs.
        switch (fsAdType) {
          case 1: AdHandler.loadInterstitialAd(_receivedContext); break;
          case 4: AdHandler.loadRewardedVideoAd(_receivedContext); break;
          case 3: AdHandler.loadCustomAd(_receivedContext, AdHandler.CUSTOM_AD_OFFER_WALL); break;
        }
      }
    });
  }

  private void ShowFullScreenAdImpl(final int fsAdType) {
    LogAdMessage(fsAdType, "displaying");

    // Cleared before the show is posted, so a later show needs a fresh load-complete event.
    _fsAdReceived[fsAdType] = false;

    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (fsAdType) {
          case 1: AdHandler.showInterstitialAd(_receivedContext); break;
          case 4: AdHandler.showRewardedVideoAd(_receivedContext); break;
          case 3: AdHandler.showCustomAd(_receivedContext, AdHandler.CUSTOM_AD_OFFER_WALL); break;
        }
      }
    });
  }

  private void HandleAdEvent(final Message msg) {
    // For example, obj "net" with arg1 2 gives "net [2]", and event 20 then sends "1|0|net [2]".
    String additionalInfo = msg.obj + " [" + msg.arg1 + "]";
    LogMessage("HandleAdEvent event [" + AdEvent.getEventName(msg.what) + "] " + additionalInfo);

    // Callback payload is "<ad type>|<event code>|<info>"
    switch (msg.what) {
      // Event 9 reports initialization and passes "1" in test mode, or an empty value otherwise.
      case 9: UnitySendMessage("AdInitCallback"); UnitySendMessage("ShowXiLog", AdHandler.isTestMode() ? "1" : ""); break;
      // Events 10 to 13 report the banner, which is ad type 0.
      case 10: UnitySendMessage("AdListener", "0|1|" + additionalInfo); break;
      case 11: UnitySendMessage("AdListener", "0|4|" + additionalInfo); break;
      case 12: UnitySendMessage("AdListener", "0|2|" + additionalInfo); break;
      case 13: UnitySendMessage("AdListener", "0|3|" + additionalInfo); break;

      // Events in the 20s, 30s, 40s and 50s report ad types 1, 2, 4 and 3, which become the first
      // payload field. Code x0 (loaded) sets the received flag and fires any pending show; code
      // x1 (failed) drops the pending show. Codes
      // 34, 44 and 54 clear the received flag again.
      case 20:
          // The flag is set first, then the callback is sent, then any pending show runs.
          // ShowFullScreenAd finds the flag set and goes straight to ShowFullScreenAdImpl.
          _fsAdReceived[1] = true;
          UnitySendMessage("AdListener", "1|0|" + additionalInfo);

          if (_fsAdExpected[1]) {
              _fsAdExpected[1] = false;
              ShowFullScreenAd(1);
          }

          break;
      case 21: _fsAdExpected[1] = false; UnitySendMessage("AdListener", "1|4|" + additionalInfo); break;
      case 22: UnitySendMessage("AdListener", "1|2|" + additionalInfo); break;
      case 23: UnitySendMessage("AdListener", "1|3|" + additionalInfo); break;
      case 24: UnitySendMessage("AdListener", "1|1|" + additionalInfo); break;

      case 30:
          _fsAdReceived[2] = true;
          UnitySendMessage("AdListener", "2|0|" + additionalInfo);

          if (_fsAdExpected[2]) {
              _fsAdExpected[2] = false;
              ShowFullScreenAd(2);
          }
          break;
      case 31: UnitySendMessage("AdListener", "2|4|" + additionalInfo); break;
      case 32: UnitySendMessage("AdListener", "2|2|" + additionalInfo); break;
      case 33: UnitySendMessage("AdListener", "2|3|" + additionalInfo); break;
      case 34:
          _fsAdReceived[2] = false;
          UnitySendMessage("AdListener", "2|1|" + additionalInfo); break;

      case 40:
          _fsAdReceived[4] = true;
          UnitySendMessage("AdListener", "4|0|" + additionalInfo);

          if (_fsAdExpected[4]) {
              _fsAdExpected[4] = false;
              ShowFullScreenAd(4);
          }
          break;
      case 41: _fsAdExpected[4] = false; UnitySendMessage("AdListener", "4|4|" + additionalInfo); break;
      case 42: UnitySendMessage("AdListener", "4|2|" + additionalInfo); break;
      case 43: UnitySendMessage("AdListener", "4|3|" + additionalInfo); break;
      case 44:
          _fsAdReceived[4] = false;
          UnitySendMessage("AdListener", "4|1|" + additionalInfo); break;
      // Sent as a separate callback carrying only the info string, not in the AdListener format.
      case 46: UnitySendMessage("RVideoViewCompleted", additionalInfo); break;

      case 50:
          _fsAdReceived[3] = true;
          UnitySendMessage("AdListener", "3|0|" + additionalInfo);

          if (_fsAdExpected[3]) {
              _fsAdExpected[3] = false;
              ShowFullScreenAd(3);
          }
          break;
      case 51: _fsAdExpected[3] = false; UnitySendMessage("AdListener", "3|4|" + additionalInfo); break;
      case 52: UnitySendMessage("AdListener", "3|2|" + additionalInfo); break;
      case 53: UnitySendMessage("AdListener", "3|3|" + additionalInfo); break;
      case 54:
          _fsAdReceived[3] = false;
          UnitySendMessage("AdListener", "3|1|" + additionalInfo); break;
    }
  }

  /**
   * Adds the RelativeLayout rule for the code and computes _bannerDx. A code outside 1 to 3 adds
   * no rule and keeps the previous _bannerDx.
   */
  private void SetHorizontalAlignment(int alignment, RelativeLayout.LayoutParams lp) {
    switch(alignment) {
      case 1: lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
      case 2: lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
      case 3: lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    if (_rotated) {
      switch(alignment) {
        case 1:
          // The rotated case uses the container's laid-out width and height, because after a
          // quarter turn its visible width is its height. For example, width 640, height 100 and
          // scale 1 give (-640+100)/2 = -270.
          _bannerDx = (int)((-_adContainer.getWidth() + _adContainer.getHeight() * _scale) / (_scale * 2.0f));
          break;
        case 2:
          _bannerDx = (int)((_adContainer.getWidth() - _adContainer.getHeight() * _scale) / (_scale * 2.0f));
          break;
        case 3:
            _bannerDx = 0;
            break;
      }
    } else {
      switch(alignment) {
        case 1:
          // The unrotated offset is half the width lost to scaling about the centre, divided by
          // the scale. For example, 640 px at scale 0.5 gives 640*0.5/1 = 320, so dx = -320.
          _bannerDx = (int)(-GetBannerOriginalWidth() * (1.0f - _scale) / (_scale * 2.0f));
          break;
        case 2:
          // Same size as the left case with the sign flipped; the cast truncates before the
          // negation. For example, 640 px at scale 2 gives 640*1/4 = 160, so dx = -160.
          _bannerDx = (int)(GetBannerOriginalWidth() * (_scale - 1.0f) / (_scale * 2.0f)) * -1;
          break;
        case 3:
            _bannerDx = 0;
            break;
      }
    }
  }

  /**
   * Vertical counterpart: code 4 is top, 5 bottom and 3 centre, and _bannerDy uses the same
   * formulas on the other axis.
   */
  private void SetVerticalAlignment(int alignment, RelativeLayout.LayoutParams lp) {
    switch(alignment) {
      case 4: lp.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
      case 5: lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
      case 3: lp.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    if (_rotated) {
      switch(alignment) {
        case 4:
          _bannerDy = (int)((-_adContainer.getHeight() + _adContainer.getWidth() * _scale) / (_scale * 2.0f));
          break;
        case 5:
          _bannerDy = (int)((_adContainer.getHeight() - _adContainer.getWidth() * _scale) / (_scale * 2.0f));
          break;
        case 3:
            _bannerDy = 0;
            break;
      }
    } else {
      switch(alignment) {
        case 4:
          // For example, 100 px at scale 0.5 gives dy = -50 for top alignment; at scale 2, bottom
          // alignment gives -25.
          _bannerDy = (int)(-GetBannerOriginalHeight() * (1.0f - _scale) / (_scale * 2.0f));
          break;
        case 5:
          _bannerDy = (int)(GetBannerOriginalHeight() * (_scale - 1.0f) / (_scale * 2.0f)) * -1;
          break;
        case 3:
            _bannerDy = 0;
            break;
      }
    }
  }

  private void SetBannerPosition() {
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (_adContainer == null)
          return;

        // A new params object is built on each call, so rules from an earlier alignment never
        // linger.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-zero alignment picks a rule and an offset. 0 means absolute: no offset, and a left
        // margin only when _x was set.
        if (_halign != 0) {
          SetHorizontalAlignment(_halign, lp);
        } else {
          _bannerDx = 0;
          if (_x != -1) {
            lp.leftMargin = _x;
          }
        }

        if (_valign != 0) {
          SetVerticalAlignment(_valign, lp);
        } else {
          _bannerDy = 0;
          if (_y != -1) {
            lp.topMargin = _y;
          }
        }

        // Layout params are set first and the transform applied second, both within the same
        // UI-thread runnable.
        _adContainer.setLayoutParams(lp);
        ApplyTransform();
      }
    });
  }

  private void RunOnUiThread(Runnable runnable) {
    _receivedContext.runOnUiThread(runnable);
  }

  private void ApplyTransform() {
    // A zero-duration scale animation held with fill before and after keeps the container scaled
    // about its centre without changing its layout size. The alignment offsets are applied as
    // translation.
    ScaleAnimation anim = new ScaleAnimation(_scale, _scale, _scale, _scale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

    anim.setDuration(0);
    anim.setFillEnabled(true);
    anim.setFillAfter(true);
    anim.setFillBefore(true);

    _adContainer.startAnimation(anim);

    _adContainer.setTranslationX(0);
    _adContainer.setTranslationY(0);

    _adContainer.setTranslationX(_bannerDx);
    _adContainer.setTranslationY(_bannerDy);

    LogMessage("ApplyTransform: scale " + _scale + ", " + _scale + "; DxDy " + _bannerDx + ", " + _bannerDy + "; rotated " + _rotated);
  }

  private void DoSuspend() {
    LogMessage("onSuspend");
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdOptimizer.this.LogMessage("Running AdHandlerData.onPause");

        AdHandler.onPause(_receivedContext);
      }
    });
  }

  private void DoResume() {
    LogMessage("onResume");
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdOptimizer.this.LogMessage("Running AdHandlerData.onResume");

        AdHandler.onResume(_receivedContext);
      }
    });
  }

  private void DoShutdown() {
    LogMessage("onShutdown");
    RunOnUiThread(new Runnable() {
      @Override
      public void run() {
        AdOptimizer.this.LogMessage("Running AdHandlerData.onDestroy");

        // onDestroy runs first. RemoveAds then posts its own runnable, which detaches the views
        // after this one ends, and the lifecycle listener is removed.
        AdHandler.onDestroy(_receivedContext);

        RemoveAds();

        MainActivityWrapper.removeListener(_mainActivityEventListener);
      }
    });
  }

  private void Shutdown() {
    // Runs from the RemoveAds runnable once both layouts are detached.
    LogMessage("Shutting Down Ad Module");
    _networks = null;
    _interNetworks = null;
    _interstitialHandler = null;
  }

  private void UnitySendMessage(String methodName, String value) {
    LogMessage("Send message to: " + _callbacksGameObjectName + "." + methodName + "(" + value + ");");
    // The target object is the name given to Init, and value is the payload string.
    UnityPlayer.UnitySendMessage(_callbacksGameObjectName, methodName, value);
  }

  private void UnitySendMessage(String methodName) {
    UnitySendMessage(methodName, "");
  }

  private void LogMessage(String message) {
    LogMessage(message, 0);
  }

  private void LogMessage(String message, int priority) {
    _logger.LogMessage(message, priority);
  }

  private void LogAdMessage(int adType, String message, int priority) {
    // Prefixes the ad type's display name, taken from AdTypeIdentifiers.AdsNames at index adType.
    LogMessage(AdTypeIdentifiers.AdsNames[adType] + ": " + message, priority);
  }

  private void LogAdMessage(int adType, String message) {
    LogAdMessage(adType, message, 0);
  }

  @Override
  public void OnDeviceIdReceived(String id) {
    // The device id from DeviceIdHandler goes to Unity unchanged.
    UnitySendMessage("DevIDReceivedCallback", id);
  }

  @Override
  public void SetBannerNetworksConfig(SparseBooleanArray config) {
    // Replaces the whole map, including entries added by DisableBanner; InitInner passes it to
    // AdHandler.
    _networks = config;
  }

  @Override
  public void SetInterNetworksConfig(SparseBooleanArray config) {
    _interNetworks = config;
  }

  /***************
   * Inner Class *
   ***************/

  class MainActivityEventListener implements IMainActivityEventListener {
      /**
       * The same logger instance as the outer class, passed in by InitInner.
       */
      private ILogger _logger;

      public MainActivityEventListener(ILogger logger) {
          _logger = logger;
      }

      @Override
      public void OnStart(Object source) {
          LogMessage("[MainActivityEventListener]: OnStart source: " + source, 0);
          // source is cast to Activity, so any other type of source throws ClassCastException.
          AdHandler.onStart((Activity)source);
      }

      @Override
      public void OnStop(Object source) {
          LogMessage("[MainActivityEventListener]: OnStop source: " + source, 0);
          AdHandler.onStop((Activity)source);
      }

      /**
       * Restart, create, resume, pause and destroy are received but not forwarded. Pause and
       * resume reach AdHandler through HandleSuspendResumeEvent instead.
       */
      @Override
      public void OnRestart(Object source) {

      }

      @Override
      public void OnCreate(Object source, Bundle savedInstanceState) {

      }

      @Override
      public void OnResume(Object source) {

      }

      @Override
      public void OnPause(Object source) {

      }

      @Override
      public void OnDestroy(Object source) {

      }

      @Override
      public void OnActivityResult(Object source, int requestCode, int resultCode, Intent data) {
          LogMessage("[MainActivityEventListener]: OnActivityResult source: " + ", requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data, 0);
          // Forwards the result to AdHandler with the same cast of source to Activity as OnStart.
          AdHandler.onActivityResult((Activity)source, requestCode, resultCode, data);
      }

      private void LogMessage(String message, int priority) {
          _logger.LogMessage(message, priority);
      }

      @Override
      public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
          LogMessage("[MainActivityEventListener]: OnRequestPermissionsResult", 0);
          AdHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
  }
}
