package com.melralor.mooestroudla.settings.model;

/**
 * A help entry: the section's name, its icon (a drawable id) and what it does.
 */
public class SettingsHelpVO {

    private String name;
    /**
     * Despite its name, a drawable resource id. The default 0 is never a valid resource id.
     */
    private int iconName;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
