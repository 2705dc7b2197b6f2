// Plain stand-in for the legacy Smaato SDK's banner sizes: not the real SDK.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT(320, 50), LEADERBOARD(728, 90);

    final int width;
    final int height;

    AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
