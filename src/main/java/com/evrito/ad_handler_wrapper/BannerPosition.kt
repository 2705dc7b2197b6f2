/*
 * Screen edges for the banner; ints 0 to 3 map in declaration order.
 */
package com.evrito.ad_handler_wrapper

enum class BannerPosition {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
