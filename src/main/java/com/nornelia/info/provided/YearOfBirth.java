/*
 * Supplies a "yob" URL parameter built from a year, and sends it only for years from 1900 on.
 */
package com.nornelia.info.provided;

import java.util.Collections;
import java.util.Map;

public class YearOfBirth extends KeyValueParam {
    private int yearOfBirth;

    public YearOfBirth(int yearOfBirth) {
        super("yob", String.valueOf(yearOfBirth));
        this.yearOfBirth = yearOfBirth;
    }

    @Override public Map<String, String> getUrlParamPairs() {
        // For example, 1899 gives an empty map, while 1985 defers to the parent's pair.
        if (yearOfBirth >= 1900) {
            return super.getUrlParamPairs();
        }
        return Collections.emptyMap();
    }
}
