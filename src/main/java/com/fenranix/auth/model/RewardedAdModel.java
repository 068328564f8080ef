/*
 * Details for rewardedAdShow: the unit id picks the loaded answer to show, while role, order id
 * and extra go into the reward request after game_id and fill_id; null values are sent empty.
 */
package com.fenranix.auth.model;

public class RewardedAdModel {
    private String adUnitId;
    private String roleId;
    private String orderId;
    private String extra;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
