/*
 * Describes one media item for casting. The Builder fills in the URL, stream type, content type,
 * media type, title and subtitle. createMediaInfo turns these into the Cast SDK's MediaInfo, with
 * the title and subtitle placed in its metadata.
 */
package com.obnevel.peliculasyseries.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

public class MediaData {

    private final String url;
    private int streamType;
    private String contentType;
    private int mediaType;
    private String title;
    private String subtitle;

    private MediaData(String url) {
        this.url = url;
    }

    /**
     * Fields that were never set stay at 0 or null and are passed on as they are; the media type
     * chooses the kind of metadata.
     */
    MediaInfo createMediaInfo() {
        MediaMetadata metadata = new MediaMetadata(mediaType);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        return new MediaInfo.Builder(url)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
    }

    public static class Builder {
        private final MediaData mediaData;

        public Builder(String url) {
            mediaData = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            mediaData.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaData.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            mediaData.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            mediaData.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mediaData.subtitle = subtitle;
            return this;
        }

        /**
         * Returns the builder's one instance itself, so setters called after build still change
         * the object already handed out.
         */
        public MediaData build() {
            return mediaData;
        }
    }
}
