/*
 * Holds a cancel reason's id and display text as plain strings with no checks; both stay null
 * until set.
 */
package com.prinonex.driver.bean;

/**
 * One cancel reason offered by the server.
 */
public class RequestCancelBean {

    private String id;
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
