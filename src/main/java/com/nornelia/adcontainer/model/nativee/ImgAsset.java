/*
 * Native image asset that adds an image URL to the inherited id and required value.
 */
package com.nornelia.adcontainer.model.nativee;

public class ImgAsset extends Asset {
    private String url;

    public ImgAsset(int id, int required, String url) {
        super(id, required);
        this.url = url;
    }

    public String getImgUrl() {
        return url;
    }
}
