package com.nornelia.info.provided;

import java.util.Map;

/**
 * A piece of targeting data, sent as URL parameters of the ad request.
 */
public interface TargetingItem {
    Map<String, String> getUrlParamPairs();
}
