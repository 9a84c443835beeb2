package com.melralor.mooestroudla.home.model;

import java.io.Serializable;

/**
 * A welcome popup: the image shown in the dashboard pager and the link a tap opens.
 */
public class PopupVO implements Serializable {

    /**
     * Fixed id, so stored instances survive added fields.
     */
    private static final long serialVersionUID = 1L;

    private String imageUrl;
    /**
     * Both values are plain strings; nothing here checks that they are URLs.
     */
    private String sourceUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
