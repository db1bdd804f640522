/*
 * Holds a playlist: its name, a parameter string, the entry list and the list of group titles. The
 * setters store the given lists themselves, not copies, so a change made through the caller's list
 * or a getter's result shows up here too; every field stays null until set.
 */
package com.obnevel.peliculasyseries.items;

import java.util.List;

public class M3UPlaylist {

    private String playlistName;
    private String playlistParams;
    private List<M3UItem> playlistItems;
    private List<GroupTitleItem> playlistItemsGroupTitle;

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setPlaylistParams(String playlistParams) {
        this.playlistParams = playlistParams;
    }

    public List<M3UItem> getPlaylistItems() {
        return playlistItems;
    }

    public void setPlaylistItems(List<M3UItem> playlistItems) {
        this.playlistItems = playlistItems;
    }

    public List<GroupTitleItem> getPlaylistItemsGroupTitle() {
        return playlistItemsGroupTitle;
    }

    public void setPlaylistItemsGroupTitle(List<GroupTitleItem> playlistItemsGroupTitle) {
        this.playlistItemsGroupTitle = playlistItemsGroupTitle;
    }
}
