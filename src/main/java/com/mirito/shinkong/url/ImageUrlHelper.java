/*
 * Turns a server-relative image path into a full URL, and passes absolute http(s) URLs and null
 * through untouched.
 */
package com.mirito.shinkong.url;

public class ImageUrlHelper {

    /**
     * An image path from the server (e.g. "/uploads/brands/b1.png") as a URL on the server. Full
     * http(s) URLs and null come back unchanged.
     */
    public static String getImageUrl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is added only when one is missing, so "uploads/a.png" and "/uploads/a.png" both
        // become base + "/uploads/a.png".
        return WebUrls.server("https://www.mall.example") + (path.startsWith("/") ? "" : "/") + path;
    }
}
