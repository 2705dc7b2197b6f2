/*
 * Collects keyword strings into a set and exposes them as one comma-joined "keywords" URL
 * parameter, or as no parameter at all when the set is empty.
 */
package com.nornelia.info.provided;

import com.nornelia.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserKeywords implements TargetingItem {
    /**
     * A HashSet drops duplicates and keeps no fixed order, so addKeywords("a", "b", "a") keeps two
     * entries, which are joined as "a,b" or as "b,a".
     */
    private Set<String> keywords = new HashSet<>();

    private String joinKeywords() {
        return StringUtils.joinStrings(keywords, ",");
    }


    public UserKeywords addKeywords(Collection<String> keywords) {
        this.keywords.addAll(keywords);
        return this;
    }


    public UserKeywords addKeywords(String... keywords) {
        this.keywords.addAll(Arrays.asList(keywords));
        return this;
    }

    @Override public Map<String, String> getUrlParamPairs() {
        if (keywords.size() > 0) {
            return Collections.singletonMap("keywords", joinKeywords());
        }
        return Collections.emptyMap();
    }

    @Override public String toString() {
        return "UserKeywords{" +
                joinKeywords() +
                '}';
    }
}
