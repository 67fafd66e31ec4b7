/*
 * Mutable payment request as the game supplies it to WeltaNiaApi.onPay. Every value, including
 * numbers, is kept as a String. orderNum is the one field the SDK writes: onPay overwrites it
 * before the channel sees the object, and the same instance is handed back to the game in
 * onPayFinished.
 */
package com.weltania.android.bean;

/**
 * 支付信息, orderNum 由 SDK 在每次支付时生成.
 */
public class WeltaNiaPay {

    /**
     * Kept as text here, whereas PayData keeps the same kind of value as an int; this class does
     * no conversion between them.
     */
    private String exchangeRate;
    private String balance;
    private String currencyName;
    private String extInfo;
    private String partyName;
    private String productCount;
    private String productDesc;
    private String productId;
    private String productName;
    /**
     * Price is text; nothing here parses it or checks it against productCount.
     */
    private String productPrice;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vipLevel;
    /**
     * Any value the game sets is replaced in onPay; for example, a 36-character UUID string loses
     * its four hyphens and becomes a 32-character id.
     */
    private String orderNum;

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * Public, so code that holds the object after onPay can still change the id that the channel
     * and the later onPayFinished callback see, because WeltaNiaApi keeps this same instance.
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
