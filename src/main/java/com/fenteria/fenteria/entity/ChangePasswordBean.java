/*
 * Parses the verification-code answer: data.idToken identifies the code and data.imgsrc holds its
 * image as Base64 text. getData is null when the answer has no data object.
 */
package com.fenteria.fenteria.entity;

/**
 * user/getVerifyCode answer: the captcha id and its image (Base64).
 */
public class ChangePasswordBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String idToken;
        private String imgsrc;

        public String getIdToken() {
            return idToken;
        }

        public String getImgsrc() {
            return imgsrc;
        }
    }
}
