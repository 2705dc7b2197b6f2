/*
 * Native title asset that adds title text to the inherited id and required value.
 */
package com.nornelia.adcontainer.model.nativee;

public class TitleAsset extends Asset {
    private String text;

    public TitleAsset(int id, int required, String text) {
        super(id, required);
        this.text = text;
    }

    public String getTitle() {
        return this.text;
    }
}
