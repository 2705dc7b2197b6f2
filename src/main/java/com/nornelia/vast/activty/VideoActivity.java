/*
 * Plays a full-screen video ad whose data comes from a VastCache keyed by the "containerId" intent
 * extra, and reports playback events through the inner EventTracker. onCreate builds the tracker
 * and a LinearView from the saved state. The lifecycle callbacks forward to the view and record
 * pause, resume, impression and fullscreen events. onSaveInstanceState writes the tracker state
 * back, so a recreated activity does not repeat those events. When the linear ad ends, the view is
 * swapped for a companion view, or the ad finishes.
 */
package com.nornelia.vast.activty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornelia.adcontainer.AdContainerActivity;
import com.nornelia.adcontainer.ContainerContextWrapper;
import com.nornelia.utils.StringUtils;
import com.nornelia.utils.TouchClickListener;
import com.nornelia.utils.network.ConnectivityChecker;
import com.nornelia.vast.EventClient;
import com.nornelia.vast.VastException;
import com.nornelia.vast.model.LinearAd;
import com.nornelia.vast.model.VastAdData;
import com.nornelia.vast.cache.VastCache;
import com.nornelia.vast.view.LinearView;
import com.nornelia.vast.view.LinearViewConfig;
import com.nornelia.vast.view.LinearViewFactory;

import java.util.ArrayList;

public class VideoActivity extends AdContainerActivity {

  private LinearView linearView;
  private VastCache vastCache;
  private EventTracker eventClient;
  private LinearView.OnDoneListener linearCallback;
  private VastAdData vastAdData;

  /**
   * Packs this activity, the ad data, the tracker and the done callback into one config. Call it
   * only after onCreate has set those fields.
   */
  private LinearViewConfig buildLinearConfig() {
    LinearViewConfig.Builder builder = new LinearViewConfig.Builder();
    builder.activity = this;
    builder.vastAdData = vastAdData;
    builder.eventClient = eventClient;
    builder.doneListener = linearCallback;
    return builder.build();
  }

  @Override
  public final ViewGroup createContainerView() {
    final FrameLayout linearContainer = new FrameLayout(this){
      @Override
      public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every action except ACTION_MOVE sends taps to the container's own
        // touch listener rather than to the child views.
        return ev.getAction() != MotionEvent.ACTION_MOVE;
      }
    };
    linearContainer.setOnTouchListener(new TouchClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        // The click is recorded before the URL is opened, so it is tracked even when no browser
        // can be started.
        LinearAd linear = linearView.getLinear();
        eventClient.trackEvent(linear, "click");
        openClickUrl(linear);
      }
    }));
    linearContainer.setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    return linearContainer;
  }

  @Override
  public final void attachContent(ContentHolder builder) {
    builder.setView(linearView);
  }

  public final void openClickUrl (LinearAd linear) {
    // A null ad or an empty URL does nothing. If the intent cannot be started, the ad stays open.
    if (linear != null && !StringUtils.isEmpty(linear.clickThroughUrl)) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linear.clickThroughUrl));
        startActivity(intent);
        finishAd();
      } catch (Exception e) {
        new StringBuilder("Cannot start activity, uri=").append(linear.clickThroughUrl);
      }
    }
  }

  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(new ContainerContextWrapper(newBase));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Created before the try block, so finishAd can clear it even when loading fails.
    vastCache = new VastCache(this, getIntent().getStringExtra("containerId"));
    try {
      // A slow connection ends the ad through the parent's finishAd, which skips the linear-end
      // report and the cache cleanup that this class's override performs.
      if (!ConnectivityChecker.isFastConnection(this)) {
        throw new VastException("Slow internet connection");
      }
      vastAdData = vastCache.getAdData();
    } catch (VastException e) {
      super.finishAd();
    } catch (Exception e) {
      finishAd();
    }
    // A fresh Bundle makes a first launch read the defaults: zero events, impression not tracked
    // and linear false.
    Bundle state = savedInstanceState;
    if (state == null) {
      state = new Bundle();
    }

    // Restores the isLinear value saved in onSaveInstanceState and passes it to the factory as its
    // second argument.
    final boolean addCompanion = state.getBoolean("linear", false);
    eventClient = new EventTracker(vastAdData, state);
    linearCallback = new LinearView.OnDoneListener() {
      @Override
      public final void onDone() {
        onCompanionDone();
      }
    };
    linearView = LinearViewFactory.create(buildLinearConfig(), addCompanion, this);
    new StringBuilder("restored vastEventClient: ").append(eventClient)
      .append(" linearView=").append(linearView.getClass().getSimpleName())
      .append(" currentLinear=").append(linearView.getLinear());
    // Called only after every field is set, so any parent callback into this class finds them
    // ready.
    super.onCreate(savedInstanceState);
  }

  @Override public final void finishAd() {
    // Skipped on onCreate's error path, where finishAd runs before the tracker is built.
    if (eventClient != null) {
      eventClient.finishLinear(linearView.getLinear());
    }
    vastCache.cleaner.clear();
    super.finishAd();
  }

  @Override
  protected void onStart() {
    super.onStart();
    new StringBuilder("[VideoActivity] onStart ").append(linearView)
      .append(" with linear: ").append(linearView.getLinear());
    linearView.onStart();
  }

  @Override protected void onPause() {
    linearView.onPause();
    // Pause is tracked on every pause, and onResume sends "resume" only after a pause has been
    // tracked.
    eventClient.trackEvent(linearView.getLinear(), "pause");
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    LinearAd linear = linearView.getLinear();
    if (eventClient.isTracked("pause")) {
      eventClient.trackEvent(linear, "resume");
    }
    // the impression is reported only once
    EventClient client = eventClient;
    // The flag is saved under "impression", so recreating the activity, for example after
    // rotation, does not report the impression again.
    if (!client.impressionTracked) {
      client.trackImpression(client.vastAdData.getAd().impressionUrl);
      client.impressionTracked = true;
    }
    eventClient.trackEvent(linear, "fullscreen");
    linearView.onResume();
  }

  @Override public void onDestroy() {
    new StringBuilder("[VideoActivity] #onDestroy: destroying ").append(linearView);
    linearView.onDestroy();
    // Clears the container, including any companion view added in onLinearEnded.
    containerLayout.removeAllViews();
    super.onDestroy();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    final boolean addCompanion = linearView.getLinear().isLinear;
    outState.putBoolean("linear", addCompanion);
    eventClient.saveState(outState);
    new StringBuilder("[VideoActivity] savedState: ").append(outState);

  }

  // back presses are ignored
  @Override
  public void onBackPressed() {
  }

  /**
   * Impression flag, event count and the events tracked are read from and written back to the
   * Bundle under "impression", "events" and "tracked".
   */
  final class EventTracker extends EventClient {

    /**
     * With a fresh Bundle the event count starts at 0 and the impression flag at false. The
     * "tracked" list is merged in only when it is present.
     */
    EventTracker(VastAdData vastAdData, Bundle savedInstanceState) {
      super(
        vastAdData,
        savedInstanceState.getInt("events"),
        savedInstanceState.getBoolean("impression"));
      if (savedInstanceState.containsKey("tracked")) tracked.addAll(savedInstanceState.getStringArrayList("tracked"));
    }

    @Override
    public final void resetEvents() {
      super.resetEvents();
    }

    /**
     * Writes the same keys that the constructor reads, so saving and then recreating the activity
     * restores the tracker.
     */
    final void saveState(Bundle out) {
      out.putBoolean("impression", impressionTracked);
      out.putInt("events", eventCount);
      out.putStringArrayList("tracked", new ArrayList<>(tracked));
    }

    @Override public final void trackImpression(String response) {
      super.trackImpression(response);
    }

    @Override public final void onLinearEnded(LinearAd ad) {
      // Reports the view's current linear ad rather than the argument.
      super.onLinearEnded(linearView.getLinear());
      // The view swap is posted to a Handler on the main looper, because Android views must be
      // changed on the main thread.
      new Handler(getMainLooper()).post(new Runnable() {
        @Override
        public final void run() {
          linearView.onDestroy();
          linearView = LinearViewFactory.create(
            buildLinearConfig(), true, VideoActivity.this);
          new StringBuilder("Companion ad: ").append(linearView);
          // A NULL_LINEAR_VIEW result means there is no companion, so the ad finishes. Otherwise
          // event tracking restarts for the companion, which is shown centred at its own size.
          if (linearView != LinearView.NULL_LINEAR_VIEW) {
            eventClient.resetEvents();
            linearView.onStart();
            containerLayout.addView(linearView.getView(),
              new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
            onCompanionDone();
          } else {
            finishAd();
          }
        }
      });
    }

    @Override
    public final boolean isTracked(String event) {
      return super.isTracked(event);
    }
  }

}
