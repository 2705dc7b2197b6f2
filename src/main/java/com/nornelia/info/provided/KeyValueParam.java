/*
 * A single key and value used as a targeting item, meant to be added to a container's
 * TargetingData.
 */
package com.nornelia.info.provided;

import java.util.Collections;
import java.util.Map;

/**
 * One targeting parameter.
 */
public class KeyValueParam implements TargetingItem {
    private final String key;
    private final String value;

    public KeyValueParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override public Map<String, String> getUrlParamPairs() {
        // The singleton map is immutable; TargetingData only reads it through putAll.
        return Collections.singletonMap(key, value);
    }
}
