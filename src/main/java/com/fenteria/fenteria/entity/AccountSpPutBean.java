/*
 * Holds one saved account, a login name and a password value, as an element of the JSON account
 * list that SPUtils reads and writes.
 */
package com.fenteria.fenteria.entity;

/**
 * A saved account; password is the MD5 sent at login.
 */
public class AccountSpPutBean {
    private String loginName;
    private String password;

    public AccountSpPutBean(String loginName, String password) {
        this.loginName = loginName;
        this.password = password;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }
}
