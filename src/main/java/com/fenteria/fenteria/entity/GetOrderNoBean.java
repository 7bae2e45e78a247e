/*
 * Reads orderNo at the top level of the answer, beside the inherited code and msg.
 */
package com.fenteria.fenteria.entity;

/**
 * order/getOrderNo answer.
 */
public class GetOrderNoBean extends HttpBaseBean {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
