/*
 * Replaces Latin letters with look-alike small-capital characters. It leaves {placeholders}
 * untouched, and the second method also leaves color codes untouched, so both still work after
 * conversion. Each method walks the text once and copies every character, or its mapped
 * replacement, into a new string. Both use the static table that is filled once at class load.
 */
package org.prideza.AzAuctionHouse.util;

import java.util.HashMap;
import java.util.Map;

public class SmallFontConverter {
    
    /**
     * Upper- and lower-case letters map to the same character, so conversion drops case, and 'x'
     * and 'X' both become a plain 'x'. Characters not in the table, such as digits, spaces and
     * punctuation, are copied as they are.
     */
    private static final Map<Character, Character> SMALL_FONT_MAP = new HashMap<>();
    
    static {
        SMALL_FONT_MAP.put('a', '\u1D00');
        SMALL_FONT_MAP.put('b', '\u0299');
        SMALL_FONT_MAP.put('c', '\u1D04');
        SMALL_FONT_MAP.put('d', '\u1D05');
        SMALL_FONT_MAP.put('e', '\u1D07');
        SMALL_FONT_MAP.put('f', '\uA730');
        SMALL_FONT_MAP.put('g', '\u0262');
        SMALL_FONT_MAP.put('h', '\u029C');
        SMALL_FONT_MAP.put('i', '\u026A');
        SMALL_FONT_MAP.put('j', '\u1D0A');
        SMALL_FONT_MAP.put('k', '\u1D0B');
        SMALL_FONT_MAP.put('l', '\u029F');
        SMALL_FONT_MAP.put('m', '\u1D0D');
        SMALL_FONT_MAP.put('n', '\u0274');
        SMALL_FONT_MAP.put('o', '\u1D0F');
        SMALL_FONT_MAP.put('p', '\u1D18');
        SMALL_FONT_MAP.put('q', '\u01EB');
        SMALL_FONT_MAP.put('r', '\u0280');
        SMALL_FONT_MAP.put('s', '\u0455');
        SMALL_FONT_MAP.put('t', '\u1D1B');
        SMALL_FONT_MAP.put('u', '\u1D1C');
        SMALL_FONT_MAP.put('v', '\u1D20');
        SMALL_FONT_MAP.put('w', '\u1D21');
        SMALL_FONT_MAP.put('x', 'x');
        SMALL_FONT_MAP.put('y', '\u028F');
        SMALL_FONT_MAP.put('z', '\u1D22');
        
        SMALL_FONT_MAP.put('A', '\u1D00');
        SMALL_FONT_MAP.put('B', '\u0299');
        SMALL_FONT_MAP.put('C', '\u1D04');
        SMALL_FONT_MAP.put('D', '\u1D05');
        SMALL_FONT_MAP.put('E', '\u1D07');
        SMALL_FONT_MAP.put('F', '\uA730');
        SMALL_FONT_MAP.put('G', '\u0262');
        SMALL_FONT_MAP.put('H', '\u029C');
        SMALL_FONT_MAP.put('I', '\u026A');
        SMALL_FONT_MAP.put('J', '\u1D0A');
        SMALL_FONT_MAP.put('K', '\u1D0B');
        SMALL_FONT_MAP.put('L', '\u029F');
        SMALL_FONT_MAP.put('M', '\u1D0D');
        SMALL_FONT_MAP.put('N', '\u0274');
        SMALL_FONT_MAP.put('O', '\u1D0F');
        SMALL_FONT_MAP.put('P', '\u1D18');
        SMALL_FONT_MAP.put('Q', '\u01EB');
        SMALL_FONT_MAP.put('R', '\u0280');
        SMALL_FONT_MAP.put('S', '\u0455');
        SMALL_FONT_MAP.put('T', '\u1D1B');
        SMALL_FONT_MAP.put('U', '\u1D1C');
        SMALL_FONT_MAP.put('V', '\u1D20');
        SMALL_FONT_MAP.put('W', '\u1D21');
        SMALL_FONT_MAP.put('X', 'x');
        SMALL_FONT_MAP.put('Y', '\u028F');
        SMALL_FONT_MAP.put('Z', '\u1D22');
    }
    
    public static String toSmallFont(String text) {
        // Null in gives null out, and an empty string gives an empty string.
        if (text == null) return null;
        
        StringBuilder result = new StringBuilder();
        // Braces do not nest, because the first '}' ends the placeholder: in "{a{b}c}" the 'c' is
        // converted. A '{' with no closing '}' leaves the rest of the text unconverted.
        boolean inPlaceholder = false;
        
        for (char c : text.toCharArray()) {
            // Handle placeholders
            if (c == '{') {
                inPlaceholder = true;
                result.append(c);
                continue;
            } else if (c == '}') {
                inPlaceholder = false;
                result.append(c);
                continue;
            } else if (inPlaceholder) {
                result.append(c);
                continue;
            }
            
            // § and & get no special handling here, so in "&aHi" the code letter 'a' is converted
            // as well. toSmallFontWithColors keeps that letter as it is.
            Character smallChar = SMALL_FONT_MAP.get(c);
            if (smallChar != null) {
                result.append(smallChar);
            } else {
                result.append(c);
            }
        }
        
        return result.toString();
    }
    
    public static String toSmallFontWithColors(String text) {
        if (text == null) return null;
        
        StringBuilder result = new StringBuilder();
        boolean inColorCode = false;
        boolean inPlaceholder = false;
        
        // Placeholder state is checked before color codes, so a '&' or '§' inside braces is copied
        // without marking the next character.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            
            // Check for placeholders first
            if (c == '{') {
                inPlaceholder = true;
                result.append(c);
                continue;
            } else if (c == '}') {
                inPlaceholder = false;
                result.append(c);
                continue;
            } else if (inPlaceholder) {
                // Don't convert anything inside placeholders
                result.append(c);
                continue;
            }
            
            // Check for color codes
            if (c == '§' || c == '&') {
                // Only the one character after the marker stays unconverted: "&aHi" keeps "&a" and
                // converts "Hi". In "&&a" the second '&' sets the flag again, so 'a' is still
                // kept.
                inColorCode = true;
                result.append(c);
                continue;
            }
            
            if (inColorCode) {
                result.append(c);
                // A marker at the very end of the text just leaves the flag set when the loop
                // ends. If a '{' follows the marker, the flag outlasts the placeholder, so in
                // "&{p}a" the 'a' after '}' is copied unconverted.
                inColorCode = false;
                continue;
            }
            
            // Convert to small font
            Character smallChar = SMALL_FONT_MAP.get(c);
            if (smallChar != null) {
                result.append(smallChar);
            } else {
                result.append(c);
            }
        }
        
        return result.toString();
    }
}
