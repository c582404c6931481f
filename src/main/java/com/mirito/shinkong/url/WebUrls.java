/*
 * Builds the addresses of the mall's web pages, the share image and the version-check endpoint,
 * and maps an address onto an optional override server. Ids go into the page addresses unencoded,
 * except in scanResultUrl. Only the API base and latestVersionUrl pass through server, so the
 * mall.server property redirects API traffic but not these pages.
 */
package com.mirito.shinkong.url;

import java.net.URLEncoder;

import com.mirito.shinkong.session.UserSession;

public class WebUrls {

    /** The host of the mall's own web pages: only its pages get the member's cookies and HTTP sign-in. */
    public static final String HOST = "www.mall.example";

    public static String aboutUsUrl(String memberId) {
        // The two format parts join to "%s/about_us?member_id=%s"; a null memberId prints as
        // "null".
        return String.format("%s/about_us?" + "member_id=%s", "https://www.mall.example/mobile", memberId);
    }

    public static String serviceItemUrl(String memberId) {
        return String.format("%s/service_item?"+ "member_id=%s", "https://www.mall.example/mobile", memberId);
    }

    public static String businessInfoUrl(String memberId) {
        return String.format("%s/business_information?"+ "member_id=%s", "https://www.mall.example/mobile", memberId);
    }

    public static String agreementUrl() {
        return String.format("%s/agreement.html", "https://www.mall.example");
    }

    public static String brandInfoUrl(String brandId) {
        return String.format("%s/brands/info?brand_id=%s", "https://www.mall.example/mobile", brandId);
    }

    public static String homeNewUrl(String memberId) {
        return String.format("%s/home/new?member_id=%s", "https://www.mall.example/mobile", memberId);
    }

    public static String scanResultUrl(String result) {
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into "+". A null result throws NullPointerException.
        return "https://www.mall.example/mobile/scan_result?result=" + URLEncoder.encode(result);
    }

    public static String ordersSuccessUrl(String orderId) {
        // The order id becomes the last path segment as given, with no encoding.
        return "https://www.mall.example/mobile/orders_success/" + orderId;
    }

    public static String ordersUrl(String orderId) {
        return "https://www.mall.example/mobile/orders/" + orderId;
    }

    public static String parkingRuleUrl() {
        // Throws NullPointerException when the session has no current shop.
        return "https://www.mall.example/mobile/parking_rule?member_id=" + UserSession.getCurrentShop().getId();
    }

    public static String inviteUrl() {
        return "https://www.mall.example/mobile/invite";
    }

    public static String shareAdImageUrl() {
        return "https://www.mall.example/assets/share_ad.png";
    }

    public static String eWalletUrl() {
        return "https://www.mall.example/mobile/e_wallet";
    }

    public static String couponsUrl() {
        return "https://www.mall.example/mobile/coupons/user";
    }

    public static String pushMessagesUrl() {
        return "https://www.mall.example/mobile/push_messages";
    }

    public static String latestVersionUrl() {
        return WebUrls.server("https://www.mall.example/api/v1/latest_version");
    }

    /**
     * The address as written, unless the system property mall.server is set (e.g.
     * "http://127.0.0.1:8080"): then its scheme and host are replaced by that value and the path
     * stays.
     */
    public static String server(String address) {
        // The property is read on every call, so setting or clearing it at run time affects the
        // next address built.
        String server = System.getProperty("mall.server");
        if (server == null || server.length() == 0) {
            return address;
        }
        int pathStart = address.indexOf('/', address.indexOf("://") + 3);
        return pathStart < 0 ? server : server + address.substring(pathStart);
    }
}
