/*
 * A plain bean with accessors only; the nested TARGET enum lists the six destinations an option
 * row can open.
 */
package com.melralor.mooestroudla.settings.model;

/**
 * A row of the settings list: a section header, or an option that opens its TARGET.
 */
public class SettingsVO {

    public enum TARGET {
        PERFORMANCE, NOTIFICATIONS, ABOUT_US, HELP, PRIVACY_NOTICE, SELECT_PROFILE
    }

    private String name;
    private boolean available;
    /**
     * Starts false, so a new row is an option until it is marked as a header.
     */
    private boolean header;
    /**
     * Null until set; no check here ties it to the header flag.
     */
    private TARGET target;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
    }
}
