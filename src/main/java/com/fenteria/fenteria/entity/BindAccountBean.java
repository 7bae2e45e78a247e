/*
 * Parses the binding-check answer; when data has no bgFlag, Gson leaves it false, and a missing
 * data object makes getData return null.
 */
package com.fenteria.fenteria.entity;

/**
 * user/bindingCheck answer; data.bgFlag opens the bind screen.
 */
public class BindAccountBean extends HttpBaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean bgFlag;

        public boolean isBgFlag() {
            return bgFlag;
        }
    }
}
