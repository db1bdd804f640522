/*
 * Holds one group title as a plain String, null until setItemGroupTitle is called.
 */
package com.obnevel.peliculasyseries.items;

public class GroupTitleItem {

    private String itemGroupTitle;

    public String getItemGroupTitle() {
        return itemGroupTitle;
    }

    public void setItemGroupTitle(String itemGroupTitle) {
        this.itemGroupTitle = itemGroupTitle;
    }
}
