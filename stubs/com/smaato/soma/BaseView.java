// Plain stand-in for the legacy Smaato SDK's base ad view: not the real SDK.
package com.smaato.soma;

import android.content.Context;
import android.widget.TextView;

public class BaseView extends TextView {
    public BaseView(Context context) {
        super(context);
    }
}
