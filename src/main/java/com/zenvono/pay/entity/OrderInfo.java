package com.zenvono.pay.entity;

/**
 * One order handed to the SDK's pay: the game's order id and the store product id.
 */
public class OrderInfo {

    private String orderId;
    private String productId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
