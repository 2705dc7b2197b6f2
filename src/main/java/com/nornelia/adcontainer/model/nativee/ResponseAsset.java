/*
 * One entry of a native response's asset list, with an id, a required value and a slot for each of
 * data, image, link and title; nothing in this class assigns these fields.
 */
package com.nornelia.adcontainer.model.nativee;

public class ResponseAsset {
    private DataAsset data;
    private int id;
    private ImgAsset img;
    private LinkAsset link;
    private int required;
    private TitleAsset title;

    public DataAsset getDataAsset() {
        return this.data;
    }

    public int getId() {
        return this.id;
    }

    public ImgAsset getImgAsset() {
        return this.img;
    }

    public LinkAsset getLinkAsset() {
        return this.link;
    }

    public int getRequired() {
        return this.required;
    }

    public TitleAsset getTitleAsset() {
        return this.title;
    }

}
