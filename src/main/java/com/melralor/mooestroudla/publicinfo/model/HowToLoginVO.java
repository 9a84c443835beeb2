package com.melralor.mooestroudla.publicinfo.model;

/**
 * The "how to log in" help page: its HTML.
 */
public class HowToLoginVO {

    /**
     * Holds markup, not plain text. It is null until set.
     */
    private String information;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
