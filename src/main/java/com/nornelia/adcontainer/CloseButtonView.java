/*
 * An image button with a transparent background that shows a close icon over a modal banner,
 * defaulting to the platform close/cancel drawable when no resource is given.
 */
package com.nornelia.adcontainer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageButton;

/**
 * Close button view which shows user an ability to dismiss modal banner
 */
public class CloseButtonView extends AppCompatImageButton {

    public CloseButtonView(Context context) {
        this(context, android.R.drawable.ic_menu_close_clear_cancel);
    }

    public CloseButtonView(Context context, @DrawableRes int imageDrawable) {
        super(context);
        setImageDrawable(getResources().getDrawable(imageDrawable));
        setBackgroundColor(Color.TRANSPARENT);
    }

}
