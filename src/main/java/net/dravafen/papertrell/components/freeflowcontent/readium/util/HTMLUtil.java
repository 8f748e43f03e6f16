/*
 * Inserts a string right after the first opening head tag in an HTML string, returning the input
 * unchanged when either string is null or empty or no tag matches.
 */
package net.dravafen.papertrell.components.freeflowcontent.readium.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class HTMLUtil {

    public static String htmlByInjectingIntoHead(String html, String injection) {
        if(html==null || html.length() == 0 || injection == null || injection.length() == 0) return html;

        Pattern pattern = Pattern.compile("<head[^>]*>");
        Matcher matcher = pattern.matcher(html);
        if(matcher.find()) {
            // matcher.end() points just past the tag's closing bracket, e.g. 6 for a bare head tag
            // at the very start.
            int headEndIndex = matcher.end();
            html = new StringBuilder(html).insert(headEndIndex, injection).toString();
        }
        return html;

    }

}
