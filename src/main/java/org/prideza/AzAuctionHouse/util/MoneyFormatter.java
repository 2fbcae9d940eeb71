package org.prideza.AzAuctionHouse.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prideza.AzAuctionHouse.Main;

/**
 * Utility class for formatting money amounts with proper scaling and abbreviations.
 */
public class MoneyFormatter {

    /**
     * Used only below 1000, where 999.999 still rounds up to "1,000".
     */
    private static final DecimalFormat formatter = new DecimalFormat("#,###.##");

    /**
     * Formats money for chat messages.
     *
     * @param amount The money amount to format
     * @return Formatted string with K, M, B, T suffixes for large amounts
     */
    public static String formatForChat(double amount) {
        return formatMoney(amount, false);
    }

    /**
     * Formats money for GUI displays.
     *
     * @param amount The money amount to format
     * @return Formatted string with K, M, B, T suffixes for large amounts
     */
    public static String formatForGUI(double amount) {
        return formatMoney(amount, true);
    }

    /**
     * Formats money with appropriate scaling.
     *
     * @param amount The money amount
     * @param forGUI Whether this is for GUI display; both forms are currently scaled the same way
     * @return Formatted string
     */
    private static String formatMoney(double amount, boolean forGUI) {
        // Every negative amount also takes this branch, so -2500000 prints as "-2,500,000" with no
        // suffix.
        if (amount < 1000) {
            // Small amounts show precise values
            return formatter.format(amount);
        }

        // Scale large amounts
        String suffix = "";
        double scaledAmount = amount;

        if (amount >= 1_000_000_000_000L) {
            scaledAmount = amount / 1_000_000_000_000D;
            suffix = "T";
        } else if (amount >= 1_000_000_000) {
            scaledAmount = amount / 1_000_000_000D;
            suffix = "B";
        } else if (amount >= 1_000_000) {
            scaledAmount = amount / 1_000_000D;
            suffix = "M";
        } else if (amount >= 1_000) {
            scaledAmount = amount / 1_000D;
            suffix = "K";
        }

        // Format with appropriate decimal places
        DecimalFormat shortFormatter = new DecimalFormat("#.##");
        return shortFormatter.format(scaledAmount) + suffix;
    }

    /**
     * Parses user input that may contain K, M, B, T suffixes.
     *
     * @param input The user input string
     * @param plugin The plugin instance
     * @return The parsed amount as a double
     * @throws NumberFormatException if the input cannot be parsed
     */
    public static double parseMoneyInput(String input, Main plugin) throws NumberFormatException {
        if (input == null || input.trim().isEmpty()) {
            throw new NumberFormatException("Invalid input");
        }

        // Uppercasing lets "1.5k" match the suffix set.
        input = input.trim().toUpperCase();

        // Remove currency symbols
        input = input.replaceAll("[$€£¥]", "");

        // Handle different formats
        Pattern pattern = Pattern.compile("([0-9]*\\.?[0-9]+)([KMBT]?)");
        Matcher matcher = pattern.matcher(input);

        if (matcher.matches()) {
            double value = Double.parseDouble(matcher.group(1));
            String suffix = matcher.group(2);

            switch (suffix) {
                case "K": value *= 1_000D; break;
                case "M": value *= 1_000_000D; break;
                case "B": value *= 1_000_000_000D; break;
                case "T": value *= 1_000_000_000_000D; break;
                // No suffix means the value is already in full units
            }

            return value;
        }

        throw new NumberFormatException("Invalid format");
    }

    /**
     * Adds currency symbol to formatted money based on plugin configuration.
     *
     * @param formattedAmount The already formatted amount
     * @param plugin The plugin instance for configuration access
     * @return Formatted string with currency symbol
     */
    public static String addCurrencySymbol(String formattedAmount, Main plugin) {
        String symbol = plugin.getConfig().getString("economy.currency-symbol", "$");
        String position = plugin.getConfig().getString("economy.currency-symbol-position", "before");

        // Any position value other than "after", in any letter case, puts the symbol in front.
        if ("after".equalsIgnoreCase(position)) {
            return formattedAmount + symbol;
        } else {
            return symbol + formattedAmount;
        }
    }
}
