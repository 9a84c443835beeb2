package com.melralor.mooestroudla.social.model;

import java.io.Serializable;

/**
 * One social network of the university: its name, the icon drawable name, the web url and, when
 * its app is installed (packageNameApp), the link that opens the app. SocialModel stores lists of
 * these in its serialized file.
 */
public class SocialVO implements Serializable {

    /**
     * SocialModel's stored file is read back with this value. Changing it makes the stored lists
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String icon;
    private String name;
    private String url;
    /**
     * Used only when the app named by packageNameApp is installed. Otherwise url is the link.
     */
    private String appUrl;
    private String packageNameApp;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }
}
