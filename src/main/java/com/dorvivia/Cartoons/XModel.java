package com.dorvivia.Cartoons;

/**
 * A playable or downloadable link of one quality. The cookie, when set, is sent with the link.
 */
public class XModel {

    private String url;
    private String quality;
    private String cookie;

    public XModel(String url, String quality) {
        this.url = url;
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }

    public String getCookie() {
        return cookie;
    }
}
