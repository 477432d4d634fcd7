/*
 * Holds one ad entry's six strings, fixed in the constructor and read through getters.
 */
package com.promo.model;

/** Stand-in for the house-ads client's ad entry (not served here): one exit ad or featured app. */
public class ExitAdItem {

    private final String id, name, packageName, description, iconName, bannerName;

    public ExitAdItem(String id, String name, String packageName, String description, String iconName, String bannerName) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.description = description;
        this.iconName = iconName;
        this.bannerName = bannerName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    public String getBannerName() {
        return bannerName;
    }
}
