package org.prideza.AzAuctionHouse.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Utility class for checking various auction house permissions
 */
public class PermissionUtils {
    
    // Base permissions
    public static final String BASE_USE = "azah.use";
    public static final String BASE_ADMIN = "azah.admin";
    public static final String BASE_SELL = "azah.sell";
    public static final String BASE_BUY = "azah.buy";
    public static final String BASE_VIEW = "azah.view";
    public static final String FAST_BUY = "azah.fast";
    public static final String UNLIMITED_LISTINGS = "azah.sell.unlimited";
    
    // Special permissions
    public static final String BYPASS_COOLDOWN = "azah.bypass.cooldown";
    public static final String BYPASS_FEES = "azah.bypass.fees";
    public static final String BYPASS_LIMITS = "azah.bypass.limits";
    public static final String RELOAD_CONFIG = "azah.reload";
    public static final String MANAGE_OTHERS = "azah.manage.others";
    public static final String VIEW_STATISTICS = "azah.view.statistics";
    public static final String CLEANUP = "azah.cleanup";
    
    // Pattern for extracting sell limits
    private static final Pattern SELL_LIMIT_PATTERN = Pattern.compile("azah\\.sell\\.(\\d+)");
    /**
     * The unit letters are hours, months, weeks, days and years; the number must be digits only.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("azah\\.duration\\.(\\d+)([hmwdy])");
    
    /**
     * Check if player has basic auction house access
     */
    public static boolean canUseAuctionHouse(Player player) {
        return player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player can sell items
     */
    public static boolean canSell(Player player) {
        // Either the specific node or BASE_USE grants access; admin alone is not checked in the
        // sell, buy and view methods.
        return player.hasPermission(BASE_SELL) || player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player can buy items
     */
    public static boolean canBuy(Player player) {
        return player.hasPermission(BASE_BUY) || player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player can view auctions
     */
    public static boolean canView(Player player) {
        return player.hasPermission(BASE_VIEW) || player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player is an admin
     */
    public static boolean isAdmin(Player player) {
        return player.hasPermission(BASE_ADMIN);
    }
    
    /**
     * Check if player can use fast buy
     */
    public static boolean canFastBuy(Player player) {
        return player.hasPermission(FAST_BUY) || isAdmin(player);
    }
    
    /**
     * Check if player can bypass cooldown
     */
    public static boolean canBypassCooldown(Player player) {
        return player.hasPermission(BYPASS_COOLDOWN) || isAdmin(player);
    }
    
    /**
     * Check if player can bypass fees
     */
    public static boolean canBypassFees(Player player) {
        return player.hasPermission(BYPASS_FEES) || isAdmin(player);
    }
    
    /**
     * Check if player can bypass limits
     */
    public static boolean canBypassLimits(Player player) {
        return player.hasPermission(BYPASS_LIMITS) || isAdmin(player);
    }
    
    /**
     * Get maximum number of simultaneous listings for a player
     */
    public static int getMaxListings(Player player) {
        // Check for unlimited listings
        if (player.hasPermission(UNLIMITED_LISTINGS) || isAdmin(player)) {
            // Returning Integer.MAX_VALUE makes any count-versus-limit comparison pass.
            // getPermissionSummary prints this raw number as the limit.
            return Integer.MAX_VALUE;
        }
        
        // Check for specific limit permissions
        int maxListings = 1; // Default limit
        
        // Keep the highest numeric limit found
        List<String> permissions = player.getEffectivePermissions().stream()
                .filter(PermissionAttachmentInfo::getValue)
                .map(perm -> perm.getPermission())
                .filter(perm -> perm.startsWith("azah.sell."))
                .toList();
        
        // The highest numeric node wins, and the default of 1 is a floor, so azah.sell.0 cannot
        // lower it. Nodes that share the prefix but are not all digits (azah.sell.unlimited,
        // azah.sell.diamond) fail the pattern and are skipped.
        for (String permission : permissions) {
            Matcher matcher = SELL_LIMIT_PATTERN.matcher(permission);
            if (matcher.matches()) {
                try {
                    // The regex admits any number of digits, so a value beyond int range
                    // (azah.sell.99999999999) throws here and is ignored.
                    int limit = Integer.parseInt(matcher.group(1));
                    maxListings = Math.max(maxListings, limit);
                } catch (NumberFormatException ignored) {
                    // Invalid number in permission, skip
                }
            }
        }
        
        return maxListings;
    }
    
    /**
     * Get maximum listing duration for a player in seconds
     */
    public static long getMaxDuration(Player player) {
        // Admins have no limit
        if (isAdmin(player)) {
            // Admins get Long.MAX_VALUE, which is also passed to TimeUtils.formatDuration by
            // getPermissionSummary.
            return Long.MAX_VALUE;
        }
        
        // 86,400 seconds is a floor: duration nodes can only raise it, never shorten it.
        long maxDuration = 24 * 60 * 60; // Default 24 hours
        
        // Check for duration permissions
        List<String> permissions = player.getEffectivePermissions().stream()
                .filter(PermissionAttachmentInfo::getValue)
                .map(perm -> perm.getPermission())
                .filter(perm -> perm.startsWith("azah.duration."))
                .toList();
        
        for (String permission : permissions) {
            Matcher matcher = DURATION_PATTERN.matcher(permission);
            if (matcher.matches()) {
                try {
                    int value = Integer.parseInt(matcher.group(1));
                    String unit = matcher.group(2);
                    
                    // "m" is a 30-day month, not a minute; there is no minute unit. For example,
                    // azah.duration.2w gives 2 * 604,800 = 1,209,600 seconds. The L literals keep
                    // the arithmetic in long: even Integer.MAX_VALUE years is about 6.8e16, which
                    // fits, whereas int math would overflow.
                    long seconds = switch (unit) {
                        case "h" -> value * 60L * 60L; // hours
                        case "d" -> value * 24L * 60L * 60L; // days
                        case "w" -> value * 7L * 24L * 60L * 60L; // weeks
                        case "m" -> value * 30L * 24L * 60L * 60L; // months
                        case "y" -> value * 365L * 24L * 60L * 60L; // years
                        default -> 24L * 60L * 60L; // default to one day
                    };
                    
                    maxDuration = Math.max(maxDuration, seconds);
                } catch (NumberFormatException ignored) {
                    // Invalid format, skip
                }
            }
        }
        
        return maxDuration;
    }
    
    /**
     * Check if player can sell specific item type
     */
    public static boolean canSellItemType(Player player, String itemType) {
        if (isAdmin(player)) {
            return true;
        }
        
        // Check for specific item type permissions
        String permission = "azah.sell." + itemType.toLowerCase();
        return player.hasPermission(permission);
    }
    
    /**
     * Get fee reduction percentage for a player (0.0 to 100.0)
     */
    public static double getFeeReduction(Player player) {
        // Check for fee bypass
        if (canBypassFees(player)) {
            // The checks run in priority order and are not cumulative: the first match decides, so
            // a VIP with azah.fee.reduced gets 50, not 75.
            return 100.0; // 100% reduction = fees bypassed
        }
        
        // Check for fee reduction permissions
        if (player.hasPermission("azah.fee.reduced")) {
            return 50.0; // 50% reduction
        }
        
        if (player.hasPermission("azah.vip")) {
            return 25.0; // 25% reduction for VIP
        }
        
        return 0.0; // No reduction
    }
    
    /**
     * Get tax reduction percentage for a player (0.0 to 100.0)
     */
    public static double getTaxReduction(Player player) {
        // Same first-match order as fees, but admin here is checked directly rather than through a
        // bypass node.
        if (player.hasPermission("azah.tax.exempt") || isAdmin(player)) {
            return 100.0; // Completely exempt
        }
        
        if (player.hasPermission("azah.tax.reduced")) {
            return 50.0; // 50% reduction
        }
        
        if (player.hasPermission("azah.vip")) {
            return 25.0; // 25% reduction for VIP
        }
        
        return 0.0; // No reduction
    }
    
    /**
     * Check if player can receive webhook notifications
     */
    public static boolean canUseWebhooks(Player player) {
        return player.hasPermission("azah.webhook.receive") || isAdmin(player);
    }
    
    /**
     * Check if player can preview shulker boxes
     */
    public static boolean canPreviewShulkers(Player player) {
        return player.hasPermission("azah.preview.shulker") || player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player can view transaction history
     */
    public static boolean canViewHistory(Player player) {
        return player.hasPermission("azah.history") || player.hasPermission(BASE_USE);
    }
    
    /**
     * Check if player can clear their history
     */
    public static boolean canClearHistory(Player player) {
        return player.hasPermission("azah.history.clear") || isAdmin(player);
    }
    
    /**
     * Check if player can export data
     */
    public static boolean canExportData(Player player) {
        return player.hasPermission("azah.export") || isAdmin(player);
    }
    
    /**
     * Get all auction house related permissions for a player
     */
    public static List<String> getAuctionPermissions(Player player) {
        // The sort is lexicographic, so azah.sell.10 comes before azah.sell.2. A new list is
        // returned on each call.
        List<String> permissions = new ArrayList<>();
        
        player.getEffectivePermissions().stream()
                .filter(PermissionAttachmentInfo::getValue)
                .map(perm -> perm.getPermission())
                .filter(perm -> perm.startsWith("azah."))
                .sorted()
                .forEach(permissions::add);
        
        return permissions;
    }
    
    /**
     * Format permission list for display
     */
    public static String getPermissionSummary(Player player) {
        StringBuilder summary = new StringBuilder();
        
        summary.append("=== Auction House Permissions ===\n");
        summary.append("Basic Access: ").append(canUseAuctionHouse(player) ? "✓" : "✗").append("\n");
        summary.append("Can Sell: ").append(canSell(player) ? "✓" : "✗").append("\n");
        summary.append("Can Buy: ").append(canBuy(player) ? "✓" : "✗").append("\n");
        summary.append("Admin: ").append(isAdmin(player) ? "✓" : "✗").append("\n");
        summary.append("Fast Buy: ").append(canFastBuy(player) ? "✓" : "✗").append("\n");
        summary.append("Max Listings: ").append(getMaxListings(player)).append("\n");
        summary.append("Max Duration: ").append(TimeUtils.formatDuration(getMaxDuration(player))).append("\n");
        summary.append("Fee Reduction: ").append(String.format("%.0f%%", getFeeReduction(player))).append("\n");
        summary.append("Tax Reduction: ").append(String.format("%.0f%%", getTaxReduction(player))).append("\n");
        
        return summary.toString();
    }
    
    /**
     * Check if player has any auction house permissions
     */
    public static boolean hasAnyAuctionPermissions(Player player) {
        // Only nodes granted true count; explicitly negated azah.* nodes are ignored.
        return player.getEffectivePermissions().stream()
                .anyMatch(perm -> perm.getValue() && perm.getPermission().startsWith("azah."));
    }
    
    /**
     * Get the highest sell limit permission for display
     */
    public static String getHighestSellPermission(Player player) {
        // The highest value starts at 0, so any valid numeric node replaces the "azah.sell.1"
        // fallback, which is returned only when none exists.
        int highest = 0;
        String permission = "azah.sell.1";
        
        for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
            String permissionName = perm.getPermission();
            if (perm.getValue() && permissionName.startsWith("azah.sell.")) {
                Matcher matcher = SELL_LIMIT_PATTERN.matcher(permissionName);
                if (matcher.matches()) {
                    try {
                        int limit = Integer.parseInt(matcher.group(1));
                        if (limit > highest) {
                            highest = limit;
                            permission = permissionName;
                        }
                    } catch (NumberFormatException ignored) {
                        // Invalid number, skip
                    }
                }
            }
        }
        
        // This is checked after the scan so that unlimited overrides any numeric node. Unlike
        // getMaxListings, being admin alone does not return unlimited here.
        if (player.hasPermission(UNLIMITED_LISTINGS)) {
            return UNLIMITED_LISTINGS;
        }
        
        return permission;
    }
    
    /**
     * Validate that a permission string is correctly formatted for auction house
     */
    public static boolean isValidAuctionPermission(String permission) {
        // The prefix check rejects most strings before the regexes run. permission must be
        // non-null.
        if (!permission.startsWith("azah.")) {
            return false;
        }
        
        // Basic validation patterns
        String[] validPatterns = {
            "azah\\.use",
            "azah\\.admin",
            "azah\\.sell(\\.\\d+|\\.unlimited)?",
            "azah\\.buy",
            "azah\\.view",
            "azah\\.fast",
            "azah\\.bypass\\.(cooldown|fees|limits)",
            "azah\\.duration\\.\\d+[hdwmy]",
            "azah\\.fee\\.(reduced|exempt)",
            "azah\\.tax\\.(reduced|exempt)",
            "azah\\.reload",
            "azah\\.cleanup",
            "azah\\.manage\\.others",
            "azah\\.view\\.statistics",
            "azah\\.webhook\\.receive",
            "azah\\.preview\\.shulker",
            "azah\\.history(\\.clear)?",
            "azah\\.export",
            "azah\\.vip"
        };
        
        // String.matches requires the whole string to match, so azah.sell.5x fails. The patterns
        // are recompiled on every call.
        return Arrays.stream(validPatterns)
                .anyMatch(pattern -> permission.matches(pattern));
    }
    
    /**
     * Get a human-readable description of what a permission allows
     */
    public static String getPermissionDescription(String permission) {
        // The case labels work because the constants are compile-time String constants. A null
        // argument throws here.
        return switch (permission) {
            case BASE_USE -> "Basic auction house access";
            case BASE_ADMIN -> "Full administrative access";
            case BASE_SELL -> "Ability to sell items";
            case BASE_BUY -> "Ability to buy items";
            case BASE_VIEW -> "Ability to view auction house";
            case FAST_BUY -> "Skip purchase confirmations";
            case UNLIMITED_LISTINGS -> "Unlimited simultaneous listings";
            case BYPASS_COOLDOWN -> "Bypass selling cooldowns";
            case BYPASS_FEES -> "Bypass listing fees";
            case BYPASS_LIMITS -> "Bypass all limits";
            case RELOAD_CONFIG -> "Reload configuration";
            case MANAGE_OTHERS -> "Manage other players' auctions";
            case VIEW_STATISTICS -> "View server statistics";
            case CLEANUP -> "Manual cleanup operations";
            default -> {
                if (permission.startsWith("azah.sell.")) {
                    Matcher matcher = SELL_LIMIT_PATTERN.matcher(permission);
                    if (matcher.matches()) {
                        yield "Can list up to " + matcher.group(1) + " items";
                    }
                }
                if (permission.startsWith("azah.duration.")) {
                    Matcher matcher = DURATION_PATTERN.matcher(permission);
                    if (matcher.matches()) {
                        // The number and unit are echoed as written (for example "3m"), not
                        // converted to seconds.
                        yield "Can set duration up to " + matcher.group(1) + matcher.group(2);
                    }
                }
                yield "Unknown permission";
            }
        };
    }
}
