/*
 * Static, process-wide state for the session, kept in volatile fields so that a value written on
 * one thread is seen on the others. restore must run at startup, before getUser or getCurrentShop
 * are read, or they return null even when stored copies exist. saveUser, clearUser and
 * setCurrentShop update the field and the stored file together, under the class lock. Every other
 * value lives only in memory and is lost when the process ends.
 */
package com.mirito.shinkong.session;

import android.content.Context;

import com.ixnelio.framework.util.ObjectStore;
import com.mirito.shinkong.MyApplication;
import com.mirito.shinkong.bean.AppConfig;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.ParkPayHistory;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.User;

import java.util.List;

/**
 * The signed-in member and the current shop (the mall whose id is sent as member_id), with the
 * shop list, the app config, the last country, the JPush registration id, the unread-message flag
 * and the last parking payment. The user and the shop are stored on the device and read back by
 * restore when the app starts.
 */
public class UserSession {

    /**
     * The ObjectStore file names; restore must read from the same names the save methods write to.
     */
    private static final String USER_FILE = "session_user";
    private static final String SHOP_FILE = "session_shop";

    /**
     * Volatile makes each read see the latest write. A read and a later write are still not done
     * as one step.
     */
    private static volatile User user;
    private static volatile Shop currentShop;
    private static volatile List<Shop> shopList;
    private static volatile AppConfig appConfig;
    private static volatile Country country;
    private static volatile String registrationId;
    private static volatile boolean hasNewMessage;
    private static volatile ParkPayHistory parkPayHistory;

    /**
     * Any value that fails to load is left as whatever loadObject returns, and the casts assume
     * the files hold a User and a Shop.
     */
    public static void restore(Context context) {
        user = (User) ObjectStore.loadObject(context, USER_FILE);
        currentShop = (Shop) ObjectStore.loadObject(context, SHOP_FILE);
    }

    /**
     * Null when nobody is signed in.
     */
    public static User getUser() {
        return user;
    }

    /**
     * Replaces the signed-in user and stores it. Also called from background threads.
     */
    public static synchronized void saveUser(User newUser) {
        user = newUser;
        ObjectStore.saveObject(MyApplication.getInstance(), newUser, USER_FILE);
    }

    public static synchronized void clearUser() {
        // The field is cleared before the file is deleted, so readers see no user even if the
        // delete fails.
        user = null;
        ObjectStore.deleteObject(MyApplication.getInstance(), USER_FILE);
    }

    public static Shop getCurrentShop() {
        return currentShop;
    }

    /**
     * Synchronized like saveUser, so two threads can't leave the field and the stored file holding
     * different shops.
     */
    public static synchronized void setCurrentShop(Shop shop) {
        currentShop = shop;
        ObjectStore.saveObject(MyApplication.getInstance(), shop, SHOP_FILE);
    }

    public static List<Shop> getShopList() {
        return shopList;
    }

    /**
     * Not persisted; after a restart the list is null until it is set again.
     */
    public static void setShopList(List<Shop> shops) {
        shopList = shops;
    }

    /**
     * Null until the config has been fetched.
     */
    public static AppConfig getAppConfig() {
        return appConfig;
    }

    public static void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static Country getCountry() {
        return country;
    }

    /**
     * Despite the name, it is kept in memory only.
     */
    public static void saveCountry(Country lastCountry) {
        country = lastCountry;
    }

    public static String getRegistrationId() {
        return registrationId;
    }

    public static void setRegistrationId(String id) {
        registrationId = id;
    }

    public static boolean hasNewMessage() {
        return hasNewMessage;
    }

    public static void setHasNewMessage(boolean newMessage) {
        hasNewMessage = newMessage;
    }

    public static ParkPayHistory getParkPayHistory() {
        return parkPayHistory;
    }

    /**
     * Only the latest payment is kept.
     */
    public static void setParkPayHistory(ParkPayHistory history) {
        parkPayHistory = history;
    }
}
