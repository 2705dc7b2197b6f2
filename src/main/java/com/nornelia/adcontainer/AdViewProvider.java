package com.nornelia.adcontainer;

import android.view.View;

/**
 * Gives the view that shows an ad.
 */
public interface AdViewProvider {
    View getView();
}
