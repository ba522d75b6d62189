package com.teltevio.commons.utils;

import org.apache.commons.lang3.StringUtils;

public class AsciiUtils {

    private AsciiUtils(){}

    /**
     * @return the text with its accented letters turned to their plain letter, e.g. "crème" gives "creme"
     */
    public static String convertNonAscii(String text) {
        // Case is left as is; Title sorting puts "Crème" beside "creme", before "crumble".
        return StringUtils.stripAccents(text);
    }
}
