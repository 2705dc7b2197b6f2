/*
 * Base for native ad assets, holding an id and required value.
 */
package com.nornelia.adcontainer.model.nativee;

abstract class Asset {

    protected int id;
    protected int required;

    Asset(int id, int required) {
        this.id = id;
        this.required = required;
    }
}
