/*
 * View contract for a linear ad; it adds lifecycle callbacks and access to the ad model on top of
 * AdViewProvider.
 */
package com.nornelia.vast.view;

import android.view.View;

import com.nornelia.adcontainer.AdViewProvider;
import com.nornelia.vast.model.LinearAd;

public interface LinearView extends AdViewProvider {
  /**
   * Null object: its lifecycle calls do nothing, getView returns null and getLinear returns
   * LinearAd.EMPTY, so callers can use it in place of null.
   */
  LinearView NULL_LINEAR_VIEW = new LinearView() {
    public void onStart() {
    }

    public View getView() {
      return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public LinearAd getLinear() {
      return LinearAd.EMPTY;
    }

    public String toString() {
      return "NULL_LINEAR_VIEW";
    }
  };

  LinearAd getLinear();

  void onDestroy();

  void onPause();

  void onResume();

  void onStart();

  public interface OnDoneListener {
    void onDone();
  }
}
