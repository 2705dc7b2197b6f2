/*
 * A RelativeLayout with drawing turned back on through setWillNotDraw(false), so onDraw is invoked
 * for it; it also holds a package-visible tag string.
 */
package com.xi.adoptlib.layouts;

import android.content.Context;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {
    String tag;

    public CustomRelativeLayout(Context context){ super(context); setWillNotDraw(false); }
}
