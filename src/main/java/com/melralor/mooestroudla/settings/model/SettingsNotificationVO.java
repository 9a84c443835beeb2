/*
 * A bean holding one category's checked state, display name and id, with plain accessors and no
 * logic.
 */
package com.melralor.mooestroudla.settings.model;

/**
 * A notification category the user can subscribe to, and whether it is checked.
 */
public class SettingsNotificationVO {

    /**
     * Starts false, so a new category counts as unsubscribed until setIsChecked(true) is called.
     */
    private boolean isChecked;
    private String notificationCategory;
    private String notificationId;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}
