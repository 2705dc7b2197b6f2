/*
 * Native ad load callbacks; adds nothing to the banner listener.
 */
package com.nornelia.adcontainer.listener;

public interface NativeOnLoadListener extends BannerOnLoadListener {
}
