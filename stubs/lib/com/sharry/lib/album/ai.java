// Stand-in for the SAlbum video taker's config (obfuscated name ai; the library is not served by any registry).
package com.sharry.lib.album;

/**
 * What the recorder screen does: where the video goes and how it is recorded.
 */
public class ai {
    /** Preview and video in 16:9. */
    public static final int ASPECT_16_9 = 995;

    String authority;
    String relativePath;
    int previewAspect = ASPECT_16_9;
    boolean fullScreen;
    boolean videoRecord;
    // This stand-in records video only, so it takes no pictures and the two below change nothing.
    boolean justVideoRecord;
    int pictureQuality;
    long maxRecordDuration;
    long minRecordDuration;
    int recordResolution;

    private ai() {
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private final ai config = new ai();

        /** The FileProvider authority for the result's content Uri. */
        public Builder setAuthority(String authority) {
            config.authority = authority;
            return this;
        }

        /** The folder under DCIM the video is saved in. */
        public Builder setRelativePath(String relativePath) {
            config.relativePath = relativePath;
            return this;
        }

        public Builder setPreviewAspect(int previewAspect) {
            config.previewAspect = previewAspect;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            config.fullScreen = fullScreen;
            return this;
        }

        public Builder setVideoRecord(boolean videoRecord) {
            config.videoRecord = videoRecord;
            return this;
        }

        public Builder setJustVideoRecord(boolean justVideoRecord) {
            config.justVideoRecord = justVideoRecord;
            return this;
        }

        /** Milliseconds; recording stops by itself at this length. */
        public Builder setMaxRecordDuration(long maxRecordDuration) {
            config.maxRecordDuration = maxRecordDuration;
            return this;
        }

        /** Milliseconds; a shorter video is thrown away. */
        public Builder setMinRecordDuration(long minRecordDuration) {
            config.minRecordDuration = minRecordDuration;
            return this;
        }

        /** Pixels of a frame, width times height (1920 * 1080 for 1080p). */
        public Builder setRecordResolution(int recordResolution) {
            config.recordResolution = recordResolution;
            return this;
        }

        public Builder setPictureQuality(int pictureQuality) {
            config.pictureQuality = pictureQuality;
            return this;
        }

        public ai build() {
            return config;
        }
    }
}
