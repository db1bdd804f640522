/*
 * Reads a whole playlist stream into one string, splits it on the entry marker #s-1: and collects
 * the group title of each entry into a playlist object. The chunk holding #EXTM3U supplies the
 * playlist name and parameters. Every other chunk yields at most one GroupTitleItem, taken from
 * the cat=" attribute before its first comma. Titles containing http and chunks whose attribute
 * cannot be read are skipped, and repeated titles are all kept.
 */
package com.obnevel.peliculasyseries.items;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class GroupTitleParser {

    private static final String EXT_M3U = "#EXTM3U";
    private static final String EXT_PLAYLIST_NAME = "#PLAYLIST";
    private static final String EXT_GROUP_TITLE = "cat=\"";

    private static final String EXT_INF = "#s-1:";

    public String convertStreamToString(InputStream is) {
        try {
            // \A matches only at the start of input, so next() returns the entire stream as one
            // token; an empty stream has no token and yields the empty string.
            return new Scanner(is).useDelimiter("\\A").next();
        }
        catch (NoSuchElementException e) {
            return "";
        }
    }

    public M3UPlaylist parseFile(InputStream m3uFileStream) throws FileNotFoundException {
        M3UPlaylist m3UPlaylist = new M3UPlaylist();
        List<GroupTitleItem> m3uItemList = new ArrayList<>();
        // The text before the first marker becomes chunk zero, which normally holds the #EXTM3U
        // header.
        String[] splittedFile = convertStreamToString(m3uFileStream).split(EXT_INF);
        for (int index = 0; index < splittedFile.length; index++) {
            String line = splittedFile[index];
            if (line.contains(EXT_M3U)) {
                if (line.contains(EXT_PLAYLIST_NAME)) {
                    // 7 is the length of #EXTM3U and 9 the length of #PLAYLIST; for #EXTM3U x=1
                    // #PLAYLIST:Films, params is " x=1 " and name is Films after the colon is
                    // removed.
                    String params = line.substring(7, line.indexOf(EXT_PLAYLIST_NAME));
                    String name = line.substring(line.indexOf(EXT_PLAYLIST_NAME) + 9).replace(":", "");
                    m3UPlaylist.setPlaylistName(name);
                    m3UPlaylist.setPlaylistParams(params);
                } else {
                    // A header without #PLAYLIST gets fixed placeholder name and parameters.
                    m3UPlaylist.setPlaylistName("Noname Playlist");
                    m3UPlaylist.setPlaylistParams("No Params");
                }

            } else {
                GroupTitleItem m3uGroupTitleItem = new GroupTitleItem();
                // Only the text before the first comma is examined; split returns at least one
                // element, so items[0] exists even for an empty chunk.
                String[] items = line.split(",");

                if (items[0].contains(EXT_GROUP_TITLE)){
                    try
                    {
                        String groupTitle = items[0].substring(items[0].indexOf(EXT_GROUP_TITLE) + 5).replace("=", "").replace("\"", "").replace("\n", "");
                        // The title kept is the text between cat=" and the next quote, so
                        // cat="Drama" gives Drama. With no closing quote the result is null, the
                        // contains call throws, and the catch skips the entry.
                        groupTitle = StringUtils.substringBetween(items[0], EXT_GROUP_TITLE, "\"");

                        if (!groupTitle.contains("http")){
                            m3uGroupTitleItem.setItemGroupTitle(groupTitle);
                            m3uItemList.add(m3uGroupTitleItem);
                        }
                    } catch (Exception e1) { }
                }
            }
        }

        m3UPlaylist.setPlaylistItemsGroupTitle(m3uItemList);
        return m3UPlaylist;
    }
}
