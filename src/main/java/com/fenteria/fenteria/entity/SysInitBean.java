/*
 * Reads the share title, share link and protocol link from the top level of the system-init
 * answer.
 */
package com.fenteria.fenteria.entity;

/**
 * sys/init answer.
 */
public class SysInitBean extends HttpBaseBean {
    private String shareTitle;
    private String shareUrl;
    private String protocolUrl;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
