/*
 * Lists ad placement formats, each with a display title and a pixel width and height.
 * getPlacementType maps a size back to a format, and toString shows the title.
 */
package com.nornelia.adcontainer.context;

public enum PlacementType {
    MEDIUM_RECTANGLE("IAB Medium Rectangle 300x250", 300, 250),
    STANDARD_BANNER("Standard Banner 320x50", 320, 50),
    LARGE_BANNER("Large Banner 320x100", 320, 100),
    FULL_SIZE_BANNER("IAB Full-Size Banner Tablets 468x60", 468, 60),
    LEADERBOARD("IAB Leaderboard 728x90", 728, 90),
    INTERSTITIAL("Insterstitial(full-screen) Banner", 320, 480),
    VIDEO("Video ad", 320, 480),
    NATIVE("Native ad", 0, 0);

    private String title;
    private int width;
    private int height;

    PlacementType(String title, int width, int height) {
        this.title = title;
        this.width = width;
        this.height = height;
    }

    /**
     * Scans values() in declaration order and returns the first match, so 320x480 yields
     * INTERSTITIAL and never VIDEO, 0x0 yields NATIVE, and an unlisted size such as 300x50 gives
     * null.
     */
    public static PlacementType getPlacementType(int width, int height) {
        for (PlacementType placementType : PlacementType.values()) {
            if (placementType.getWidth() == width && placementType.getHeight() == height) {
                return placementType;
            }
        }
        return null;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public final String toString() {
        return this.title;
    }
}
