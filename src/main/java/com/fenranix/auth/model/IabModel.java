/*
 * Purchase fields. startPurchase sends product id, stand_alone and extra in that order, after
 * game_id, session and sid, and null values are sent as empty strings.
 */
package com.fenranix.auth.model;

public class IabModel {
    private String productId;
    private String standAlone;
    private String extra;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStandAlone() {
        return standAlone;
    }

    public void setStandAlone(String standAlone) {
        this.standAlone = standAlone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
