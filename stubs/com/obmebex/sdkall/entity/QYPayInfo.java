package com.obmebex.sdkall.entity;

/**
 * Stand-in for the channel SDK's pay request (the real SDK can't be had here).
 */
public class QYPayInfo {
    public String cpOrderId, roleId, roleName, callBackStr, productId, productName, gameGold;
    public int money, payType, moreCharge, rate;

    public void setCpOrderId(String v) { cpOrderId = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setCallBackStr(String v) { callBackStr = v; }
    public void setProductId(String v) { productId = v; }
    public void setProductName(String v) { productName = v; }
    public void setGameGold(String v) { gameGold = v; }
    public void setMoney(int v) { money = v; }
    public void setPayType(int v) { payType = v; }
    public void setMoreCharge(int v) { moreCharge = v; }
    public void setRate(int v) { rate = v; }

    @Override
    public String toString() {
        return "QYPayInfo{cpOrderId=" + cpOrderId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", productId=" + productId + ", productName=" + productName + ", money=" + money
                + ", gameGold=" + gameGold + ", payType=" + payType + ", rate=" + rate + "}";
    }
}
