package com.nornelia.adcontainer.model.nativee;

/**
 * A native ad's data asset: its label names the field (desc, sponsored, rating, ctatext, ...).
 */
public class DataAsset extends Asset {
    private String label;
    private String value;

    public DataAsset(int id, int required, String label, String value) {
        super(id, required);
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
