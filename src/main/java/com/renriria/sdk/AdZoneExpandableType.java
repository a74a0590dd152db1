package com.renriria.sdk;

/**
 * The banner sizes, in dips, that an AdZoneView shows.
 */
public enum AdZoneExpandableType {

    BANNER(320, 50),
    MEDIUM_RECTANGLE(300, 250),
    LEADERBOARD(728, 90);

    private final int width;
    private final int height;

    AdZoneExpandableType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the type of exactly this size, or null when no type has it
     */
    public static AdZoneExpandableType expandableFromSize(int width, int height) {
        for (AdZoneExpandableType type : values()) {
            if (type.width == width && type.height == height) {
                return type;
            }
        }
        return null;
    }
}
