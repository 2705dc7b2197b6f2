/*
 * Touch listener that calls the click listener when a touch is released inside the view's bounds.
 */
package com.nornelia.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch that ends on the view into a click.
 */
public class TouchClickListener implements View.OnTouchListener {
    private final View.OnClickListener clickListener;

    public TouchClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to the view, so 0 <= x < width and 0 <= y < height means the
        // finger lifted over it; a release outside gives no click.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() < v.getWidth()
                && event.getY() >= 0 && event.getY() < v.getHeight()) {
            clickListener.onClick(v);
        }
        // Returning true consumes every event, including down and move, so the view's own touch
        // handling does not run.
        return true;
    }
}
