/*
 * Appends the fixed segment "bo" directly to whatever path the base builder returns for the given
 * segment format.
 */
package com.elrilor.view.plugplay.networking.urlBuilder;

public class OpenXBOPathBuilder extends OpenXPathBuilderBase {
    private String boResource = "bo";

    @Override
    public String buildURLPath(String segmentFormat) {
        return super.buildURLPath(segmentFormat) + boResource;
    }
}
