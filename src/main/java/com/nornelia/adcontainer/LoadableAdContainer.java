package com.nornelia.adcontainer;

import com.nornelia.adcontainer.context.AdContainerContext;
import com.nornelia.adcontainer.listener.BannerOnLoadListener;

/**
 * An ad container whose ad markup is loaded from the ad server.
 */
public interface LoadableAdContainer<T extends BannerOnLoadListener> extends AdContainer<T>, AdContainerContext {
}
