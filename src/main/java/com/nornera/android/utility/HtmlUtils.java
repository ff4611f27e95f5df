package com.nornera.android.utility;

import java.util.regex.Pattern;

public class HtmlUtils
{
    /**
     * Html document structure wrapper
     */
    private static final String HTML_WRAPPER =
            "<!DOCTYPE html><html style=\"background-color:transparent;" +
                    "margin:0;padding:0;border:0;overflow:hidden;\">" +
                    "<head>" +
                    "<meta name=\"viewport\" content=\"" +
                    "width=device-width,height=device-height,user-scalable=no,initial-scale=1\">" +
                    "</head>" +
                    "<body frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" " +
                    "style=\"background-color:transparent;margin:0;" +
                    "padding:0;border:0;overflow:hidden;\">%s</body></html>";

    /**
     * Expression to search for an HTML start tag
     */
    private static final String HTML_TAG = "<html[^>]*>";

    /**
     * {@link java.util.regex.Pattern} object for optimised regex calls
     */
    private static final Pattern PATTERN = Pattern.compile(HTML_TAG, Pattern.CASE_INSENSITIVE);

    /**
     * Finds whether a string contains an HTML start tag
     *
     * @param content The string to be searched
     * @return true if the string contains an HTML start tag
     */
    public static boolean containsHtml(String content)
    {
        // Case-insensitive, so "<HTML lang=...>" also counts. Null content throws, since the
        // matcher needs a non-null input.
        return PATTERN.matcher(content).find();
    }

    /**
     * Wraps an HTML string with tags in case it doesn't have any
     *
     * @param html The string to be manipulated
     * @return The wrapped HTML string
     */
    public static String wrapHtml(String html)
    {
        String result = html;
        // Content that already has an <html> start tag is returned unchanged. Anything else
        // becomes the body of a transparent, non-scrolling page.
        if (!containsHtml(html))
        {
            // HTML_WRAPPER is a format pattern, so any literal % added to it must be written as
            // %%.
            result = String.format(HTML_WRAPPER, html);
        }

        return result;
    }

}
