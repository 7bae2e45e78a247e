/*
 * Parses the login-init answer; a missing lgFlag stays false, so the stored auto-login is then not
 * allowed.
 */
package com.fenteria.fenteria.entity;

/**
 * user/loginInit answer; data.lgFlag allows the stored auto-login.
 */
public class LoginInitBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean lgFlag;

        public boolean isLgFlag() {
            return lgFlag;
        }
    }
}
