/*
 * Parses the create-user answer, whose data object carries the new tourist account's login name
 * and password; getData is null when data is absent.
 */
package com.fenteria.fenteria.entity;

/**
 * user/createUser answer: a new tourist account.
 */
public class CreateUserBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String loginName;
        private String password;

        public String getLoginName() {
            return loginName;
        }

        public String getPassword() {
            return password;
        }
    }
}
