/*
 * Parses a whole playlist stream into M3UItem entries, keeping those whose group matches the
 * requested name or, for the name All, every entry that parses. The text is split on #s-1: into
 * chunks. The chunk with #EXTM3U sets the playlist name and parameters. Each other chunk is
 * divided at its first comma into an attribute part and a name-and-URL part. The attributes give
 * the duration, the icon from ic=" and the id from id="; icon paths starting with a size folder
 * become full image addresses. Entries whose name part lacks the u-- marker are dropped.
 */
package com.obnevel.peliculasyseries.items;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;

public class M3UParser {

    private static final String EXT_M3U = "#EXTM3U";
    private static final String EXT_PLAYLIST_NAME = "#PLAYLIST";
    private static final String EXT_GROUP_TITLE = "cat=\"";
    private static final String EXT_LOGO = "ic=\"";
    private static final String EXT_ID = "id=\"";
    private static final String EXT_URL = "u--";

    private static final String EXT_INF = "#s-1:";

    public String convertStreamToString(InputStream is) {
        try {
            // As in GroupTitleParser, \A makes next() return the whole stream; empty input gives
            // "", which splits into one empty chunk that yields no item.
            return new Scanner(is).useDelimiter("\\A").next();
        }
        catch (NoSuchElementException e) {
            return "";
        }
    }

    public M3UPlaylist parseFile(InputStream m3uFileStream, String groupName) throws FileNotFoundException {
        M3UPlaylist m3UPlaylist = new M3UPlaylist();
        List<M3UItem> m3uItemList = new ArrayList<>();
        String[] splittedFile = convertStreamToString(m3uFileStream).split(EXT_INF);
        for (int index = 0; index < splittedFile.length; index++) {
            String line = splittedFile[index];
            if (line.contains(EXT_M3U)) {
                if (line.contains(EXT_PLAYLIST_NAME)) {
                    // 7 and 9 are the lengths of #EXTM3U and #PLAYLIST, so params is the text
                    // between the two markers and name is what follows #PLAYLIST, without colons.
                    String params = line.substring(7, line.indexOf(EXT_PLAYLIST_NAME));
                    String name = line.substring(line.indexOf(EXT_PLAYLIST_NAME) + 9).replace(":", "");
                    m3UPlaylist.setPlaylistName(name);
                    m3UPlaylist.setPlaylistParams(params);
                } else {
                    m3UPlaylist.setPlaylistName("Noname Playlist");
                    m3UPlaylist.setPlaylistParams("No Params");
                }

            } else {

                M3UItem m3uItem = new M3UItem();
                // The attributes end at the first comma; the name after it may hold commas
                String[] items = line.split(",", 2);

                if (items[0].contains(EXT_GROUP_TITLE)){
                    // The value is everything after cat=" to the end of the attribute part, with
                    // equals signs, quotes and newlines removed. An attribute part ending in
                    // cat="Drama" gives Drama.
                    String groupTitle = items[0].substring(items[0].indexOf(EXT_GROUP_TITLE) + 5).replace("=", "").replace("\"", "").replace("\n", "");
                    // The comparison ignores case, so a requested drama also selects Drama.
                    if (groupTitle.toLowerCase().equals(groupName.toLowerCase())){
                        if (items[0].contains(EXT_LOGO)){
                            // The duration is all attribute text before ic=", with colons and
                            // newlines removed, so any attributes written before the icon end up
                            // in it.
                            String itemDuration = items[0].substring(0, items[0].indexOf(EXT_LOGO)).replace(":", "").replace("\n", "");

                            String itemIcon = items[0].substring(items[0].indexOf(EXT_LOGO) + 4).replace("=", "").replace("\"", "").replace("\n", "");
                            // This replaces the value from the previous line with just the text
                            // between ic=" and the next quote.
                            itemIcon = StringUtils.substringBetween(items[0], EXT_LOGO, "\"");
                            // substringBetween returns null when id=" is absent, so the item id is
                            // then null rather than empty.
                            String imdb = StringUtils.substringBetween(items[0], EXT_ID, "\"");
                            m3uItem.setItemDuration(itemDuration);
                            // In this matched-group branch, w780/ and w500/ paths are switched to
                            // the original size and given the image base address: w500/abc.jpg
                            // becomes the base followed by original/abc.jpg. A prefixed value no
                            // longer starts with a size folder, so at most one of the three checks
                            // applies; w342/ paths keep their size.
                            if (itemIcon.startsWith("w780/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon.replace("w780/", "original/");
                            }
                            if (itemIcon.startsWith("w500/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon.replace("w500/", "original/");
                            }
                            if (itemIcon.startsWith("w342/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                            }
                            m3uItem.setItemIcon(itemIcon);
                            m3uItem.setItemId(imdb);
                        }
                        else{
                            // Without an icon the whole attribute part, minus colons and newlines,
                            // becomes the duration, and icon and id are set to empty strings
                            // rather than null.
                            String itemDuration = items[0].replace(":", "").replace("\n", "");
                            m3uItem.setItemDuration(itemDuration);
                            m3uItem.setItemIcon("");
                            m3uItem.setItemId("");
                        }

                        try
                        {
                            // The URL runs from the u-- marker, which it includes, to the end of
                            // the chunk; the name is the text between the comma and the marker.
                            // For Title u--xyz the name is "Title " and the URL u--xyz. A chunk
                            // with no comma or no marker throws here, and the catch drops the
                            // entry.
                            String itemUrl = items[1].substring(items[1].indexOf(EXT_URL)).replace("\n", "").replace("\r", "");
                            String itemName = items[1].substring(0, items[1].indexOf(EXT_URL)).replace("\n", "");
                            m3uItem.setItemName(itemName);
                            m3uItem.setItemUrl(itemUrl);
                            m3uItemList.add(m3uItem);
                        } catch (Exception e1) { }

                    }else{
                        // Entries of other groups are kept only when the requested name is exactly
                        // All, case included.
                        if (groupName.equals("All")){
                            if (items[0].contains(EXT_LOGO)){

                                String itemDuration = items[0].substring(0, items[0].indexOf(EXT_LOGO)).replace(":", "").replace("\n", "");

                                String itemIcon = items[0].substring(items[0].indexOf(EXT_LOGO) + 4).replace("=", "").replace("\"", "").replace("\n", "");
                                itemIcon = StringUtils.substringBetween(items[0], EXT_LOGO, "\"");
                                String imdb = StringUtils.substringBetween(items[0], EXT_ID, "\"");

                                m3uItem.setItemId(imdb);
                                m3uItem.setItemDuration(itemDuration);
                                // Unlike the matched branch, size folders are kept here and only
                                // the image base address is prepended.
                                if (itemIcon.startsWith("w780/")){
                                    itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                                }
                                if (itemIcon.startsWith("w500/")){
                                    itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                                }
                                if (itemIcon.startsWith("w342/")){
                                    itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                                }
                                m3uItem.setItemIcon(itemIcon);
                            }
                            else{
                                String itemDuration = items[0].replace(":", "").replace("\n", "");
                                m3uItem.setItemDuration(itemDuration);
                                m3uItem.setItemIcon("");
                                m3uItem.setItemId("");
                            }

                            try
                            {
                                String itemUrl = items[1].substring(items[1].indexOf(EXT_URL)).replace("\n", "").replace("\r", "");
                                String itemName = items[1].substring(0, items[1].indexOf(EXT_URL)).replace("\n", "");
                                m3uItem.setItemName(itemName);
                                m3uItem.setItemUrl(itemUrl);
                                m3uItemList.add(m3uItem);
                            }
                            catch (Exception e1)
                            {

                            }
                        }
                    }
                }
                else{
                    // Entries with no cat=" attribute are kept only for the request All, using the
                    // same icon handling as the branch above.
                    if (groupName.equals("All")){
                        if (items[0].contains(EXT_LOGO)){

                            String itemDuration = items[0].substring(0, items[0].indexOf(EXT_LOGO)).replace(":", "").replace("\n", "");

                            String itemIcon = items[0].substring(items[0].indexOf(EXT_LOGO) + 4).replace("=", "").replace("\"", "").replace("\n", "");
                            itemIcon = StringUtils.substringBetween(items[0], EXT_LOGO, "\"");
                            String imdb = StringUtils.substringBetween(items[0], EXT_ID, "\"");

                            m3uItem.setItemId(imdb);
                            m3uItem.setItemDuration(itemDuration);
                            if (itemIcon.startsWith("w780/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                            }
                            if (itemIcon.startsWith("w500/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                            }
                            if (itemIcon.startsWith("w342/")){
                                itemIcon = "https://image.tmdb.org/t/p/" + itemIcon;
                            }
                            m3uItem.setItemIcon(itemIcon);
                        }
                        else{
                            String itemDuration = items[0].replace(":", "").replace("\n", "");
                            m3uItem.setItemDuration(itemDuration);
                            m3uItem.setItemIcon("");
                            m3uItem.setItemId("");
                        }

                        try
                        {
                            // Only in this branch are spaces also stripped from the URL.
                            String itemUrl = items[1].substring(items[1].indexOf(EXT_URL)).replace("\n", "").replace("\r", "").replace(" ", "");
                            String itemName = items[1].substring(0, items[1].indexOf(EXT_URL)).replace("\n", "");
                            m3uItem.setItemName(itemName);
                            m3uItem.setItemUrl(itemUrl);
                            m3uItemList.add(m3uItem);
                        }
                        catch (Exception e1)
                        {

                        }
                    }
                }
            }
        }

        // The item list is set even when empty; the name and parameters were set only if a chunk
        // held #EXTM3U.
        m3UPlaylist.setPlaylistItems(m3uItemList);
        return m3UPlaylist;
    }
}
