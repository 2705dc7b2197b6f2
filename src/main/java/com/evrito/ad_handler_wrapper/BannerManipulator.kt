/*
 * Owns the banner's views: a full-screen transparent RelativeLayout laid over the activity
 * content, holding the module's BannerContainer at a fixed 320×50 dp. AdHandlerWrapper gives
 * adContainer to the module settings and drives visibility and position on the UI thread. Each
 * position change rebuilds the layout params and sets rotation and horizontal shift together.
 */
package com.evrito.ad_handler_wrapper

import android.app.Activity
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.xi.mediation.module.banner.BannerContainer

class BannerManipulator {
    var parentLayout: RelativeLayout
    var adContainer: BannerContainer
    private var _adContainerParams: RelativeLayout.LayoutParams
    private var _logger: Logger
    val bannerWidth: Int
    val bannerHeight: Int
    /**
     * Hiding uses INVISIBLE rather than GONE, so the container keeps its layout size while hidden.
     * The setter touches the view, so it belongs on the UI thread.
     */
    var isBannerVisible = false
        set(value) {
            field = value
            this.adContainer.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    constructor(activity: Activity, _logger: Logger) {
        this._logger = _logger
        parentLayout = RelativeLayout(activity)
        adContainer = BannerContainer.Builder(activity).build()

        // dp are turned into pixels with the screen density: at density 2.0 this gives 640×100 px,
        // and toInt drops any fraction.
        bannerWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            320f,
            activity.resources.displayMetrics
        ).toInt()
        bannerHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            50f,
            activity.resources.displayMetrics
        ).toInt()
        _adContainerParams = RelativeLayout.LayoutParams(bannerWidth, bannerHeight)

        // Attaching the views is queued on the UI thread, so it may finish after the constructor
        // returns. Setting isBannerVisible here runs the setter, so the banner starts hidden.
        activity.runOnUiThread {
            adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            parentLayout.setBackgroundColor(Color.TRANSPARENT);
            parentLayout.addView(adContainer)
            activity.addContentView(parentLayout, ViewGroup.LayoutParams(-1, -1))
            adContainer.setBackgroundColor(Color.TRANSPARENT)
            isBannerVisible = false
        }
        log(LogMessageType.INFO, "Init")
    }

    fun setBannerPosition(position: BannerPosition){
        // New params on each call keep rules from an earlier position from piling up.
        _adContainerParams = RelativeLayout.LayoutParams(bannerWidth, bannerHeight)
        // Side positions rotate the banner, so it is shifted to stay flush with the screen edge
        var x = 0f
        when(position) {
            BannerPosition.TOP -> {
                _adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                _adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                adContainer.rotation = 0f
            }
            BannerPosition.BOTTOM -> {
                _adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                _adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                adContainer.rotation = 0f
            }
            BannerPosition.LEFT -> {
                _adContainerParams.addRule(RelativeLayout.CENTER_VERTICAL)
                _adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                adContainer.rotation = -90f
                // After rotating about its centre, the box looks 50 wide but its layout still
                // starts at the left edge. With 640×100 px, x = (−640+100)/2 = −270 pulls it
                // flush. Integer division drops a half pixel when the difference is odd.
                x  = ((-bannerWidth + bannerHeight)/2).toFloat()
            }
            BannerPosition.RIGHT -> {
                _adContainerParams.addRule(RelativeLayout.CENTER_VERTICAL)
                _adContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                adContainer.rotation = 90f
                // Mirror of LEFT: in the same example, +270 px pushes it against the right edge.
                val temp = (bannerWidth - bannerHeight)/2
                x  = temp.toFloat()
            }
        }
        // x stays 0 for TOP and BOTTOM, which clears a shift left by an earlier side position,
        // just as their rotation is reset to 0.
        adContainer.translationX = x
        adContainer.layoutParams = _adContainerParams
        adContainer.requestLayout()
        log(LogMessageType.INFO, "Set banner position: $position")
    }

    fun setBannerPosition(position: Int){ setBannerPosition(intToPosition(position)) }

    /**
     * Out-of-range values such as 4 or −1 log a warning and fall back to TOP.
     */
    private fun intToPosition(i: Int): BannerPosition {
        return when (i) {
            0 -> BannerPosition.TOP
            1 -> BannerPosition.BOTTOM
            2 -> BannerPosition.LEFT
            3 -> BannerPosition.RIGHT
            else -> {
                log(
                    LogMessageType.WARNING,
                    "Wrong int, should be from 0 to 3, return TOP"
                )
                BannerPosition.TOP
            }
        }
    }

    private fun log(type: LogMessageType, message: String) {
        _logger.log(type, "[BannerManipulator]: $message")
    }

}
