/*
 * Event types for the global bus; FullScreen carries one flag, which is false until set.
 */
package com.obnevel.peliculasyseries.util;

public class Events {

    public static class FullScreen {
        private boolean fullScreen;

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }
    }
}
