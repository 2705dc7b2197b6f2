/*
 * A LinearLayout that starts with a chosen visibility, invisible by default, fills its parent's
 * width and wraps its height, and tells one listener about each real visibility change. Builder
 * only sets the context and the starting visibility.
 */
package com.xi.mediation.module.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class BannerContainer @JvmOverloads constructor(
        context: Context,
        visibility: Int = View.INVISIBLE,
        attrs: AttributeSet? = null,
        defStyle : Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Last visibility reported; it starts at the constructor value, so setting that same value
     * first notifies nobody.
     */
    private var _visibility: Int = visibility
    internal var listener: BannerContainerListener? = null

    init {
        super.setVisibility(_visibility)
        super.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Example: INVISIBLE then VISIBLE notifies once; a second VISIBLE call updates the view
        // but stays silent.
        if (_visibility != visibility) {
            listener?.onVisibilityChanged(visibility)
            _visibility = visibility
        }
    }

    data class Builder(private val context: Context, private var visibility: Int = View.INVISIBLE) {
        fun visibility(visibility: Int) = apply { this.visibility = visibility }
        fun build(): BannerContainer {
            return BannerContainer(
                    context = context,
                    visibility = visibility
            )
        }
    }
}
