// Request dispatch of the mall server replacement (see MallServer), with the malls' lists
// (brands, floors, activities, classrooms, spaces...) filtered by the fields sent, favourites,
// bookings, sign-ups, feedback, invite codes, push bindings and parking: bound cars, fees from the
// in-time and the seed rate, discounts, and parking orders. All of it lives in memory.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the app's requests from data held in memory. call stores the request's params in a field
 * that every handler reads, then routes by path: the YouZan login and /uploads/ images come first,
 * any other path outside /api/v1/ gives null, and each /api/v1/ name goes to a handler that checks
 * its inputs and builds a reply. A Refusal raised on the way becomes a fail reply, or a umall
 * reply when it carries a code. call and pushBinding are synchronized on the instance, so one
 * request at a time reads params and changes the shared lists: bookings, registrations, orders,
 * push bindings, members and the parked cars. The constructor gives each seeded parked car an _in
 * time taken from its _minutes_ago, so parking fees grow with real time. The parking handlers
 * price the minutes parked with the seed's rate, take off what the car has already paid and any
 * shopping or point discount, and then either settle the order free or return payment data for the
 * chosen channel.
 */
class MallApi extends MallAccounts {

    private final JsonObject parking;
    private final JsonArray parked;
    private final JsonArray orders = new JsonArray();
    private final JsonArray bookings = new JsonArray();
    private final JsonArray registrations = new JsonArray();
    /** This server's own address, before the image paths it answers with. */
    String baseUrl = "";
    /** JPush register id or Huawei device token -> user id ("" for a guest) */
    private final Map<String, String> pushBindings = new HashMap<>();

    MallApi() throws IOException {
        parking = seed.getAsJsonObject("parking");
        parked = parking.getAsJsonArray("parked");
        long now = System.currentTimeMillis();
        for (JsonElement car : parked) {
            car.getAsJsonObject().addProperty("_in", now - integer(car.getAsJsonObject(), "_minutes_ago") * 60000L);
        }
    }

    synchronized String pushBinding(String id) {
        return pushBindings.get(id);
    }

    /** The reply to a request: a JsonElement, PNG bytes, or null for an unknown path. */
    synchronized Object call(String path, Map<String, String> params) {
        this.params = params;
        try {
            if (path.equals("/sso/open/login")) {
                return youZanLogin();
            }
            if (path.startsWith("/uploads/")) {
                return uploadedImage(path);
            }
            if (!path.startsWith("/api/v1/")) {
                return null;
            }
            switch (path.substring("/api/v1/".length())) {
                case "members": return ok(seed.get("malls"));
                case "location": return ok(seed.get("location"));
                case "app_config": return ok(seed.get("app_config"));
                case "collect_points":
                    JsonObject banner = seed.getAsJsonObject("collect_points").deepCopy();
                    banner.addProperty("image_url", baseUrl + str(banner, "image_url"));
                    return ok(banner);
                case "get_countries_code": return ok(seed.get("countries"));
                case "get_address_select": return ok(seed.get("provinces"));
                case "latest_version": return ok(seed.get("latest_version"));
                case "brands/get_brands_types": return ok(seed.get("brand_types"));
                case "floors/get_floors": return ok(forMall(list("floors")));
                case "brands/get_brands_by_condition": return ok(brands());
                case "search": return search();
                case "venues/get_activity_calendar_venues": return ok(forMall(list("venues")));
                case "activities/get_activity_date": return ok(activityDates());
                case "activities/get_activity_calendar_list":
                    // an empty page is answered without data
                    JsonArray calendar = page(news(filter(forMall(list("activities")),
                            a -> matches(a, "_venue", "venue_id") && (param("date").isEmpty() || covers(a, param("date"))))));
                    return ok(calendar.size() == 0 ? null : calendar);
                case "activities/get_ticket_activity":
                    return ok(page(news(filter(forMall(list("activities")), a -> bool(a, "_ticket")))));
                case "activities/get_aesthetical_classroom_list": return ok(classrooms());
                case "activities/info": return ok(news(activity()));
                case "activities/collect": return favourite("_fav_activities", activity(), true);
                case "activities/cancel_collect": return favourite("_fav_activities", activity(), false);
                case "brands/cancel_collect":
                    return favourite("_fav_brands", need(find(list("brands"), "id", param("brand_id")), "品牌不存在"), false);
                case "users/collection_brands": return ok(collected("_fav_brands", "brands"));
                case "users/collection_activities": return ok(news(collected("_fav_activities", "activities")));
                case "custom_activities/spaces": return ok(seed.get("custom_spaces"));
                case "custom_activities/types": return ok(seed.get("custom_kinds"));
                case "custom_activities/submit": return submitBooking();
                case "custom_activities/my_custom_activity_orders":
                    String userId = str(loggedIn(), "T0205");
                    return ok(filter(bookings, b -> str(b, "_user").equals(userId)));
                case "package/list": return ok(filter(list("packages"), k -> matches(k, "_card", "membership_card_id")));
                case "package/info":
                    return ok(need(find(list("packages"), "package_number", param("package_number")), "宅配单不存在").get("_records"));
                case "customer_feedback": return submitFeedback();
                case "feedback_list":
                    String author = str(loggedIn(), "T0205");
                    return ok(filter(list("feedback"), f -> str(f, "_user").equals(author)));
                case "users/activate_invite_code": return activateInviteCode();
                case "push_messages/jpush_bind":
                    check(!param("register_id").isEmpty(), "缺少register_id");
                    pushBindings.put(param("register_id"), str(loggedIn(), "T0205"));
                    return ok(null);
                case "push_messages/jpush_unbind":
                    check(pushBindings.remove(param("register_id")) != null, "该设备未绑定");
                    return ok(null);
                case "push_messages/huawei_bind":
                    check(!param("device_token").isEmpty(), "缺少device_token");
                    pushBindings.put(param("device_token"), param("user_id"));
                    return ok(null);
                case "push_messages/check_push_message":
                    JsonObject status = new JsonObject();
                    status.addProperty("has_new_message", bool(loggedIn(), "_has_new_message"));
                    return ok(status);
                case "park/get_parking_free_space": return ok(freeSpaces());
                case "park/bind_car_number": return bindCar(true);
                case "park/unbind_car_number": return bindCar(false);
                case "park/get_car_number_list": return ok(cars(true));
                case "park/get_car_number_without_status_list": return ok(cars(false));
                case "park/get_car_number_status": return ok(new JsonPrimitive(parkedCar() != null));
                case "park/get_car_payment": return ok(carPayment(car()));
                case "park/get_park_discount": return ok(parkDiscount());
                case "park/get_payment_recharge":
                    JsonObject recharge = new JsonObject();
                    recharge.addProperty("payable", payable(car()));
                    return ok(recharge);
                case "park/create_free_parking_order": return freeParkingOrder();
                case "park/create_parking_order": return parkingOrder();
                case "park/get_car_route":
                    check(!param("begin_space").isEmpty() && !param("end_space").isEmpty(), "请输入当前位置和目标车位");
                    return ok(new JsonPrimitive(str(parking, "route_url") + "?begin_space=" + param("begin_space") + "&end_space=" + param("end_space")));
                case "park/get_current_space":
                    return ok(need(parking.getAsJsonObject("space_qrcodes").get(param("qrcodeNo")), "无效的车位二维码"));
                case "users/get_captcha_image": return captchaImage();
                case "users/app_register_code":
                case "users/forgot_password_code":
                case "users/quick_login_code":
                    return sendCode();
                case "users/authenticate_code":
                    check(!param("captcha").isEmpty(), "图形验证码错误");
                    return sendCode();
                case "sms/reset_password":
                    need(userBy("T0203", phone("phone")), "该手机号未注册");
                    return sendCode();
                case "users/app_register": return register();
                case "users/forgot_password": return forgotPassword();
                case "users/quick_login":
                case "users/authenticate_app":
                    return smsLogin();
                case "users/third_login": return thirdLogin();
                case "users/login": return login();
                case "users/change_phone": return changePhone();
                case "users/change_profile": return changeProfile();
                case "users/change_password":
                    JsonObject user = userBy("T0200", param("T0200"));
                    check("01", user != null && passwordHash(user, param("current_password")).equals(str(user, "T0232")), "原密码错误");
                    return newPassword(user);
                case "users/set_password": return newPassword(session());
                case "users/reset_password_code":
                    check(captchaOk(), "图形验证码错误");
                    sendSms(str(resettingUser(), "T0203"));
                    return ok(null);
                case "users/reset_password": return resetPassword();
                case "users/trade_records": return tradeRecords();
                case "users/score": return balance("score", str(session(), "score"), "expried", "_expired_date");
                case "users/point_balance": return pointBalance();
                case "users/cash_balance": return balance("cash", str(session(), "_cash"), "expired_date", "_cash_expired_date");
                case "users/get_simple_code": return simpleCode();
                case "activities/mine": return ok(page(myRegistrations()));
                case "activities/registration": return registerForActivity();
                default: return null;
            }
        } catch (Refusal refusal) {
            return refusal.code == null ? fail(refusal.getMessage()) : umall(refusal.code, refusal.getMessage());
        }
    }

    private JsonArray brands() {
        JsonObject floor = find(list("floors"), "id", param("floor_id"));
        String keyword = param("keyword").toLowerCase(Locale.ROOT);
        return filter(forMall(list("brands")), b -> matches(b, "_parent", "parent_type_id") && matches(b, "_type", "brand_type_id")
                && (param("floor_id").isEmpty() || floor != null && b.getAsJsonArray("floors").contains(floor.get("name")))
                && str(b, "name").toLowerCase(Locale.ROOT).contains(keyword));
    }

    private JsonObject search() {
        String keyword = param("keyword").toLowerCase(Locale.ROOT);
        check(!keyword.isEmpty(), "请输入关键字");
        JsonObject result = new JsonObject();
        result.add("brands", brands());
        result.add("activities", news(filter(forMall(list("activities")),
                a -> (str(a, "title") + str(a, "sub_title")).toLowerCase(Locale.ROOT).contains(keyword))));
        return ok(result);
    }

    private JsonObject activity() {
        return need(find(list("activities"), "id", param("activity_id")), "活动不存在");
    }

    /** Days (yyyy-MM-dd) of year/month on which an activity takes place. */
    private JsonArray activityDates() {
        check(num("month", 0) >= 1 && num("month", 0) <= 12, "月份不正确");
        YearMonth month = YearMonth.of(num("year", 0), num("month", 0));
        JsonArray activities = forMall(list("activities"));
        JsonArray days = new JsonArray();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            String date = month.atDay(day).toString();
            if (filter(activities, a -> covers(a, date)).size() > 0) {
                days.add(date);
            }
        }
        return days;
    }

    private static boolean covers(JsonObject activity, String date) {
        String day = date.length() > 10 ? date.substring(0, 10) : date;
        return str(activity, "start_date").compareTo(day) <= 0 && str(activity, "end_date").compareTo(day) >= 0;
    }

    private JsonArray classrooms() {
        JsonArray rooms = new JsonArray();
        for (JsonElement seeded : forMall(list("classrooms"))) {
            JsonObject room = seeded.getAsJsonObject().deepCopy();
            room.add("activities", news(filter(list("activities"), a -> room.getAsJsonArray("_activities").contains(a.get("id")))));
            rooms.add(room);
        }
        return rooms;
    }

    /** Activities as News, with has_favorite for the member who asks. */
    private JsonArray news(JsonArray activities) {
        JsonArray news = new JsonArray();
        for (JsonElement activity : activities) {
            news.add(news(activity.getAsJsonObject()));
        }
        return news;
    }

    private JsonObject news(JsonObject activity) {
        JsonObject user = userBy("T0205", param("user_id"));
        JsonObject news = activity.deepCopy();
        news.addProperty("has_favorite", user != null && own(user, "_fav_activities").contains(activity.get("id")));
        return news;
    }

    private JsonArray collected(String key, String listName) {
        JsonArray mine = own(loggedIn(), key);
        return filter(list(listName), item -> mine.contains(item.get("id")));
    }

    private JsonObject favourite(String key, JsonObject item, boolean add) {
        JsonArray mine = own(loggedIn(), key);
        check(mine.contains(item.get("id")) != add, add ? "已收藏" : "未收藏");
        if (add) {
            mine.add(item.get("id"));
        } else {
            mine.remove(item.get("id"));
        }
        return ok(null);
    }

    private JsonObject submitBooking() {
        JsonObject user = loggedIn();
        JsonObject space = find(list("custom_spaces"), "id", param("space_id"));
        JsonObject kind = find(list("custom_kinds"), "id", param("type_id"));
        check(!param("name").isEmpty() && !param("phone").isEmpty(), "请填写姓名和电话");
        check(space != null, "请选择活动场地");
        check(kind != null, "请选择活动类型");
        check(param("time").matches("\\d{4}-\\d{2}-\\d{2}.*") && param("time").compareTo(LocalDate.now().toString()) >= 0, "请选择今天以后的活动时间");
        check(param("total_count").matches("\\d+"), "请输入预计人数");
        JsonObject booking = copy(new JsonObject(), "name", "phone", "total_count", "time", "mark");
        booking.add("space_name", space.get("name"));
        booking.add("type_name", kind.get("name"));
        booking.add("_user", user.get("T0205"));
        bookings.add(booking);
        return ok(null);
    }

    private JsonObject submitFeedback() {
        check(!param("content").trim().isEmpty(), "请输入反馈内容");
        JsonObject feedback = copy(new JsonObject(), "content", "phone");
        feedback.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        feedback.add("reply_list", new JsonArray());
        feedback.addProperty("_user", param("user_id"));
        list("feedback").add(feedback);
        return ok(null);
    }

    private JsonObject activateInviteCode() {
        JsonObject user = loggedIn();
        check(list("invite_codes").contains(new JsonPrimitive(param("invite_code"))), "邀请码无效");
        check(!user.has("_invite_code"), "您已激活过邀请码");
        user.addProperty("_invite_code", param("invite_code"));
        return ok(null);
    }

    /** The member's sign-ups; status 1 = activity still on, 2 = ended, 0 = all. */
    private JsonArray myRegistrations() {
        String userId = str(loggedIn(), "T0205");
        String today = LocalDate.now().toString();
        JsonArray mine = new JsonArray();
        for (JsonElement held : filter(registrations, r -> str(r, "_user").equals(userId))) {
            JsonObject activity = find(list("activities"), "id", str(held.getAsJsonObject(), "_activity"));
            boolean ended = str(activity, "end_date").compareTo(today) < 0;
            if (num("status", 0) != 0 && num("status", 0) != (ended ? 2 : 1)) {
                continue;
            }
            JsonObject registration = new JsonObject();
            registration.add("id", held.getAsJsonObject().get("id"));
            registration.addProperty("status", ended ? "已结束" : "报名成功");
            registration.add("deadline", activity.get("end_date"));
            registration.addProperty("deadline_day", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(activity, "end_date"))))));
            JsonArray items = new JsonArray();
            items.add(str(held.getAsJsonObject(), "user_name") + " " + str(held.getAsJsonObject(), "user_phone"));
            registration.add("items", items);
            registration.add("activity", news(activity));
            mine.add(registration);
        }
        return mine;
    }

    private JsonObject registerForActivity() {
        JsonObject user = loggedIn();
        JsonObject activity = activity();
        check(!param("user_name").isEmpty() && !param("user_phone").isEmpty(), "请填写报名人姓名和电话");
        check(str(activity, "end_date").compareTo(LocalDate.now().toString()) >= 0, "活动已结束");
        check(filter(registrations, r -> str(r, "_user").equals(str(user, "T0205")) && str(r, "_activity").equals(param("activity_id"))).size() == 0, "您已报名该活动");
        JsonObject registration = copy(new JsonObject(), "user_name", "user_phone");
        registration.addProperty("id", "r" + (registrations.size() + 1));
        registration.add("_user", user.get("T0205"));
        registration.add("_activity", activity.get("id"));
        registrations.add(registration);
        return ok(null);
    }

    private JsonObject parkedCar() {
        return find(parked, "car_number", param("car_number").toUpperCase(Locale.ROOT));
    }

    private JsonObject car() {
        return need(parkedCar(), "未查询到该车辆的停车信息");
    }

    private JsonArray freeSpaces() {
        String mall = param("member_id");
        JsonElement capacity = parking.getAsJsonObject("capacity").get(mall);
        JsonArray spaces = new JsonArray();
        if (capacity != null) {
            JsonObject info = new JsonObject();
            info.addProperty("free_space_number", String.valueOf(capacity.getAsInt() - filter(parked, c -> str(c, "_mall").equals(mall)).size()));
            spaces.add(info);
        }
        return spaces;
    }

    private JsonObject bindCar(boolean bind) {
        JsonArray cars = own(loggedIn(), "_cars");
        JsonPrimitive plate = new JsonPrimitive(param("car_number").toUpperCase(Locale.ROOT));
        check(!bind || plate.getAsString().matches("[\\u4e00-\\u9fa5]?[A-Z][A-Z0-9]{4,6}"), "请输入正确的车牌号");
        check(cars.contains(plate) != bind, bind ? "该车牌已绑定" : "该车牌未绑定");
        if (bind) {
            cars.add(plate);
        } else {
            cars.remove(plate);
        }
        return ok(null);
    }

    private JsonArray cars(boolean withStatus) {
        JsonArray cars = new JsonArray();
        for (JsonElement plate : own(loggedIn(), "_cars")) {
            JsonObject car = new JsonObject();
            car.add("car_number", plate);
            if (withStatus) {
                car.addProperty("is_parking", find(parked, "car_number", plate.getAsString()) != null);
            }
            cars.add(car);
        }
        return cars;
    }

    private static int minutesParked(JsonObject car) {
        return (int) ((System.currentTimeMillis() - car.get("_in").getAsLong()) / 60000);
    }

    /** The fee in fen: free minutes, then each started hour, at most the day cap for each day. */
    private int fee(int minutes) {
        JsonObject rate = parking.getAsJsonObject("rate");
        if (minutes <= integer(rate, "free_minutes")) {
            return 0;
        }
        int cap = integer(rate, "max_fen_per_day");
        int day = 24 * 60;
        return minutes / day * cap + Math.min(cap, (minutes % day + 59) / 60 * integer(rate, "fen_per_hour"));
    }

    private JsonObject carPayment(JsonObject car) {
        int minutes = minutesParked(car);
        JsonObject info = new JsonObject();
        info.add("spaceNo", car.get("spaceNo"));
        info.addProperty("inTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(car.get("_in").getAsLong())));
        info.addProperty("parkTime", minutes / 60 + "小时" + minutes % 60 + "分钟");
        info.addProperty("pay", Math.max(0, fee(minutes) - integer(car, "_paid")));
        info.add("floorName", car.get("floorName"));
        return info;
    }

    private JsonObject parkDiscount() {
        car();
        JsonObject member = userBy("T0200", param("membership_card_id"));
        JsonObject discount = parking.getAsJsonObject("discount").deepCopy();
        discount.addProperty("point", member == null ? 0 : integer(member, "score"));
        return discount;
    }

    /**
     * What is left to pay in fen: the shopping discount takes its minutes off the parked time,
     * each point step (point_number) takes per_point points for per_point_money fen off the fee.
     */
    private int payable(JsonObject car) {
        JsonObject rules = parking.getAsJsonObject("discount");
        JsonObject member = userBy("T0200", param("membership_card_id"));
        int steps = flag("point_discount") ? num("point_number", 0) : 0;
        int minutes = minutesParked(car);
        if (flag("shopping_discount")) {
            check(bool(rules, "shopping_switch") && member != null, "购物折抵仅限会员");
            minutes -= integer(rules, "shopping");
        }
        int pay = Math.max(0, fee(minutes) - integer(car, "_paid"));
        if (steps > 0) {
            check(bool(rules, "point_switch") && member != null, "积分折抵仅限会员");
            check(steps * integer(rules, "per_point") <= integer(member, "score"), "积分不足");
            check((steps - 1) * integer(rules, "per_point_money") < pay, "积分抵扣超过应付金额");
            pay = Math.max(0, pay - steps * integer(rules, "per_point_money"));
        }
        return pay;
    }

    /** Settles a fee that the discounts cover in full: spends the points and marks the time paid. */
    private JsonObject freeParkingOrder() {
        JsonObject car = car();
        int pay = payable(car);
        check(pay == 0, String.format(Locale.ROOT, "还需支付%.2f元", pay / 100.0));
        int steps = flag("point_discount") ? num("point_number", 0) : 0;
        if (steps > 0) {
            JsonObject member = userBy("T0200", param("membership_card_id"));
            member.addProperty("score", integer(member, "score") - steps * integer(parking.getAsJsonObject("discount"), "per_point"));
        }
        car.addProperty("_paid", fee(minutesParked(car)));
        return payInfo(order(car, 0, "paid"), new JsonPrimitive(""));
    }

    /** An unpaid order with what the pay channel needs: 2 Alipay order text, 1 WeChat (mall "4": UnionPay) parameters. */
    private JsonObject parkingOrder() {
        JsonObject car = car();
        int pay = payable(car);
        check(pay > 0, "无需支付，请直接结算");
        check(param("pay_channel").equals("1") || param("pay_channel").equals("2"), "不支持的支付方式");
        JsonObject order = order(car, pay, "unpaid");
        String tradeNo = str(order, "out_trade_no");
        if (param("pay_channel").equals("2")) {
            return payInfo(order, new JsonPrimitive(String.format(Locale.ROOT,
                    "app_id=%s&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=%s&total_amount=%.2f&subject=停车费",
                    str(parking, "alipay_app_id"), tradeNo, pay / 100.0)));
        }
        JsonObject wechat = new JsonObject();
        wechat.add("appid", parking.get("wechat_app_id"));
        wechat.add("partnerid", parking.get("wechat_partner_id"));
        wechat.addProperty("prepayid", "wx" + tradeNo);
        wechat.addProperty("package", "Sign=WXPay");
        wechat.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.addProperty("sign", sha256(wechat.toString()).substring(0, 32).toUpperCase(Locale.ROOT));
        if (!param("member_id").equals("4")) {
            return payInfo(order, wechat);
        }
        JsonObject unionPay = new JsonObject();
        unionPay.add("appPayRequest", wechat);
        return payInfo(order, unionPay);
    }

    private JsonObject order(JsonObject car, int money, String status) {
        JsonObject order = copy(new JsonObject(), "pay_channel", "membership_card_id", "shopping_discount", "point_discount", "point_number");
        order.addProperty("out_trade_no", String.format("P%d%04d", System.currentTimeMillis(), orders.size() + 1));
        order.add("car_number", car.get("car_number"));
        order.addProperty("money", money);
        order.addProperty("status", status);
        orders.add(order);
        return order;
    }

    private static JsonObject payInfo(JsonObject order, JsonElement data) {
        JsonObject reply = ok(data);
        reply.add("out_trade_no", order.get("out_trade_no"));
        reply.add("money", order.get("money"));
        return reply;
    }
}
