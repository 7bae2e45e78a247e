/*
 * Holds one unanswered pay report in the SPUtils pay list, which keeps at most one entry per
 * orderNoGoogle; upMapStr is the request map serialized as JSON.
 */
package com.fenteria.fenteria.entity;

/**
 * A pay report not yet answered: the billing order id and the request body as JSON.
 */
public class PaySpPutBean {
    private String orderNoGoogle;
    private String upMapStr;

    public PaySpPutBean(String orderNoGoogle, String upMapStr) {
        this.orderNoGoogle = orderNoGoogle;
        this.upMapStr = upMapStr;
    }

    public String getOrderNoGoogle() {
        return orderNoGoogle;
    }

    public String getUpMapStr() {
        return upMapStr;
    }
}
