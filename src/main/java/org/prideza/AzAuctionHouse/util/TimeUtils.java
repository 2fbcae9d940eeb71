package org.prideza.AzAuctionHouse.util;

/**
 * Formats durations for display
 */
public class TimeUtils {

    /**
     * Format a number of seconds as "2d 3h 15m"
     */
    public static String formatDuration(long seconds) {
        if (seconds == Long.MAX_VALUE) {
            return "Unlimited";
        }
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        return (days > 0 ? days + "d " : "") + (days > 0 || hours > 0 ? hours + "h " : "") + minutes + "m";
    }
}
