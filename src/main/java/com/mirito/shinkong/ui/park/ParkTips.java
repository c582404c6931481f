/*
 * Supplies the parking tip and the overstay notice for the currently selected shop, each chosen by
 * comparing the shop's id. Both return an empty string when no shop is selected or when no
 * comparison matches.
 */
package com.mirito.shinkong.ui.park;

import com.mirito.shinkong.session.UserSession;

public class ParkTips {
    public static String getParkTip() {

        String message = "";
        if (UserSession.getCurrentShop() != null) {
            if ("".equals(UserSession.getCurrentShop().getId())) {
                message = String.format("");
            } else if ("".equals(UserSession.getCurrentShop().getId())) {
                message = String.format("");
            }
        }
        return message;
    }

    /**
     * Returns a notice to leave within 30 or 20 minutes of paying, depending on the branch taken,
     * or be charged again.
     */
    public static String getOvertimeTip(){
        String message = "";
        if (UserSession.getCurrentShop() != null) {
            if ("".equals(UserSession.getCurrentShop().getId())) {
                message = "请您在缴费后30分钟内离场，超时将重新计费。";
            } else if ("".equals(UserSession.getCurrentShop().getId())) {
                message = "请您在缴费后20分钟内离场，超时将重新计费。";
            }
        }
        return message;
    }
}
