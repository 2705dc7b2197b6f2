package com.evrito.bbv.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int app_icon = 2131099749;
        public static final int ic_launcher_background = 2131099859;
        public static final int ic_launcher_foreground = 2131099860;

        private drawable() {
        }
    }
}
