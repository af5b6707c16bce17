/*
 * Regex helpers: a builder for a minimum-length pattern with no whitespace, an 11-digit mobile
 * number check and a full-string match that rejects null or empty text.
 */
package com.sellevia.agedcareathome.util.text;

public abstract class RegexUtils {

        public static String nonBlankPattern(int minLen) {
            // For example, nonBlankPattern(6) returns "[\S]{6,}", which needs at least six
            // non-whitespace characters.
            return String.format("[\\S]{%d,}", minLen);
        }

        public static boolean isPhoneNumber(String text) {
            return matchesPattern(text, "1(3[0-9]|4[7]|5[0-35-9]|7[367]|8[0-35-9])\\d{8}");
        }

        public static boolean matchesPattern(String text, String pattern) {
            // Null and empty text return false before the regex runs, so an empty-matching pattern
            // still rejects "".
            return text != null && text.length() > 0 && text.matches(pattern);
        }
}
