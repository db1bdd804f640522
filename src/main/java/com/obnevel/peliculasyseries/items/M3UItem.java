/*
 * Holds the fields of one playlist entry as plain Strings: name, stream URL, icon, id and
 * duration. Nothing is parsed or checked here; each field stays null until its setter runs and
 * keeps exactly what it was given.
 */
package com.obnevel.peliculasyseries.items;

public class M3UItem {

    private String itemDuration;
    private String itemName;
    private String itemUrl;
    private String itemIcon;
    private String itemId;

    public void setItemDuration(String itemDuration) {
        this.itemDuration = itemDuration;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(String itemIcon) {
        this.itemIcon = itemIcon;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
