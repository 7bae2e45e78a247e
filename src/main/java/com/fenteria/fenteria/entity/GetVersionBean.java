/*
 * Reads data.must from the version answer; a missing must field stays 0, which is the
 * latest-version case.
 */
package com.fenteria.fenteria.entity;

/**
 * sys/getVersion answer; data.must: 0 latest, 1 optional update, 2 forced update.
 */
public class GetVersionBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int must;

        public int getMust() {
            return must;
        }
    }
}
