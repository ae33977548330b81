package com.solrizo.blz.utils;

/**
 * Helpers shared by the document readers.
 */
public final class CommonMethods {

    private CommonMethods() {
    }

    /**
     * The text with each run of white space made one underscore, e.g. "Yarn count" gives
     * "Yarn_count"; null stays null.
     */
    public static String replaceSpaceToUnderScore(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", "_");
    }
}
