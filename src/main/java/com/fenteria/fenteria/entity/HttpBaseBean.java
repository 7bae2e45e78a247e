/*
 * Base class holding the code and msg that every answer bean inherits beside its own fields.
 */
package com.fenteria.fenteria.entity;

/**
 * Fields every backend answer has; code 0 means success.
 */
public class HttpBaseBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
