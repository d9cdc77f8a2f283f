package com.selbeto.commons.text;

/**
 * Utility methods for working with text
 */
public class StringUtils {

    /**
     * Replaces every occurrence of a string in a text
     *
     * @param text        the text to search
     * @param search      the string to look for
     * @param replacement the string put in place of each occurrence
     * @return the text with every occurrence of search replaced
     */
    public static String replace(String text, String search, String replacement) {
        // Literal, not regex; an empty search inserts replacement around every char, so "ab"
        // becomes "-a-b-".
        return text.replace(search, replacement);
    }

}
