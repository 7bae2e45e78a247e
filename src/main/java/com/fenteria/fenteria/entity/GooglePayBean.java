/*
 * Reads the top-level result; a missing field stays 0, which is not the paid value 1.
 */
package com.fenteria.fenteria.entity;

/**
 * order/doGooglePay answer; result 1 means paid and delivered.
 */
public class GooglePayBean extends HttpBaseBean {
    private int result;

    public int getResult() {
        return result;
    }
}
