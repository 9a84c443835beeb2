package com.melralor.mooestroudla.notification.model;

import java.io.Serializable;

/**
 * One row of the notification screens. A category row (or group header) of
 * NotificationCatListFragment carries the cat* fields: its name, id, unread count, icon, its
 * notifications as JSON text and its TYPE; a notification row of NotificationListFragment carries
 * the notification's own fields and whether it is checked in edit mode.
 */
public class NotificationVO implements Serializable {

    /**
     * Fixed, so instances written with this class still read back after unrelated changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row kind for NotificationCatAdapter, named like the model's typeForAdapter values.
     */
    public enum TYPE {
        GROUP_NAME,
        CATEGORY
    }

    private String id;
    private String title;
    private String description;
    private String date;
    /**
     * "read" or "unread"; NotificationTask changes it in place on the shown rows.
     */
    private String status;
    private String url;
    private String reference;
    private String subReference;
    /**
     * Edit mode selection only; it never reaches the server.
     */
    private boolean checked;
    private String catUnread;
    private String catCategory;
    private String catCategoryId;
    private String catNotifications;
    private String catIcon;
    private TYPE catTypeForAdapter;

    /**
     * Both row kinds use this one constructor. Many neighbouring parameters are Strings, so a
     * swapped argument still compiles; keep the order in step with the fields.
     */
    public NotificationVO(String id, String title, String description, String date, String status, String url,
                          String reference, String subReference, boolean checked, String catUnread,
                          String catCategory, String catCategoryId, String catNotifications, String catIcon,
                          TYPE catTypeForAdapter) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.status = status;
        this.url = url;
        this.reference = reference;
        this.subReference = subReference;
        this.checked = checked;
        this.catUnread = catUnread;
        this.catCategory = catCategory;
        this.catCategoryId = catCategoryId;
        this.catNotifications = catNotifications;
        this.catIcon = catIcon;
        this.catTypeForAdapter = catTypeForAdapter;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getReference() {
        return reference;
    }

    public String getSubReference() {
        return subReference;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCatUnread() {
        return catUnread;
    }

    public String getCatCategory() {
        return catCategory;
    }

    public String getCatCategoryId() {
        return catCategoryId;
    }

    /**
     * The category's notifications, as the JSON array text of the last sync ("" when none).
     */
    public String getCatNotifications() {
        return catNotifications;
    }

    public String getCatIcon() {
        return catIcon;
    }

    public TYPE getCatTypeForAdapter() {
        return catTypeForAdapter;
    }
}
