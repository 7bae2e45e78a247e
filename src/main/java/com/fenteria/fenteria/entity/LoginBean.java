/*
 * Parses every login or register answer. Its data object carries the session token, user id and
 * login name that SPUtils.putLoginName stores and passes on.
 */
package com.fenteria.fenteria.entity;

/**
 * Answer of every login and register call.
 */
public class LoginBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private String userId;
        private String loginName;

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public String getLoginName() {
            return loginName;
        }
    }
}
