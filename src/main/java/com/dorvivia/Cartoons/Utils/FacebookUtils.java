package com.dorvivia.Cartoons.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookUtils {

    /**
     * Returns the href of the resolver page's anchor with id "hdlink" (hd) or "sdlink", or null
     * when the page has no such anchor.
     */
    public static String getFbLink(String page, boolean hd) {
        Matcher anchor = Pattern.compile("<a\\s[^>]*id=\"" + (hd ? "hd" : "sd") + "link\"[^>]*>").matcher(page);
        if (!anchor.find()) {
            return null;
        }
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(anchor.group());
        return href.find() ? href.group(1).replace("&amp;", "&") : null;
    }
}
