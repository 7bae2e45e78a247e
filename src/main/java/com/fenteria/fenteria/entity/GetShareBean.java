/*
 * Parses the share answer, whose data object carries the share text and link; getData is null when
 * the answer has no data object.
 */
package com.fenteria.fenteria.entity;

/**
 * user/getShare answer.
 */
public class GetShareBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String content;
        private String linkUrl;

        public String getContent() {
            return content;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
