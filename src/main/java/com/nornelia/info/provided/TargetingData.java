package com.nornelia.info.provided;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The targeting items of a container; its parameters are those of all items, a later item's value
 * winning for the same key.
 */
public class TargetingData implements TargetingItem {
    private final List<TargetingItem> items = new ArrayList<>();

    public TargetingData add(TargetingItem item) {
        items.add(item);
        return this;
    }

    @Override public Map<String, String> getUrlParamPairs() {
        Map<String, String> params = new LinkedHashMap<>();
        for (TargetingItem item : items) {
            params.putAll(item.getUrlParamPairs());
        }
        return params;
    }
}
