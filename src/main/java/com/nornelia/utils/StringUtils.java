/*
 * Static string helpers: null-or-empty testing, joining with a delimiter, picking a fallback, and
 * quote normalisation of ad markup, plus shared tag constants.
 */
package com.nornelia.utils;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("unused")
public class StringUtils {

  public static final String DEFAULT_EMPTY_STRING = "";

  public static final String CHEETAH_TAG = "[Cheetah]";
  public static final String CHEETAH_VAST_TAG = "[Cheetah][VAST]";
  public static final String CHEETAH_NATIVE_TAG = "[Cheetah][NATIVE]";

  /**
   * Returns the first non-empty entry of values, in order, and otherwise defaultValue. Every entry
   * must be non-null, since isEmpty is called on each one.
   */
  public static String anyNonEmpty(String defaultValue, String... values) {
    for (String s : values) {
      if (!s.isEmpty()) {
        return s;
      }
    }
    return defaultValue.isEmpty() ? DEFAULT_EMPTY_STRING : defaultValue;
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /**
   * The delimiter goes only between elements, so ["a","b","c"] with "," gives "a,b,c", and an
   * empty collection gives "".
   */
  public static String joinStrings(Collection<String> strings, String delim) {
    StringBuilder sb = new StringBuilder();
    Iterator<String> iter = strings.iterator();
    while (iter.hasNext()) {
      sb.append(iter.next());
      if (iter.hasNext()) {
        sb.append(delim);
      }
    }
    return sb.toString();
  }

  /**
   * Turns curly single quotes into straight ones and turns a backslash-quote pair into a plain
   * double quote.
   */
  public static String preprocessAdContent(String adMarkup) {
    return adMarkup
        .replace("\u2019", "'")
        .replace("\u2018", "'")
        .replace("\\\"", "\"");
  }

  // Splits the string into chunks of 500 characters.
  public static void printLargeString(String s) {
    for (int i = 0 ; i < s.length() ; i += 500) {
      int end = Math.min(i + 500, s.length());
      String substring = s.substring(i, end);
    }
  }

}
