// Member accounts of the mall server replacement (see MallServer): SMS codes it "sends" (printed on
// its console, good once for 5 minutes), the captcha per udid, register, the logins, profile and
// passwords, balances, and the plain stand-in for the YouZan sign-in.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

abstract class MallAccounts extends MallData {

    private static final long SMS_LIFETIME_MS = 5 * 60 * 1000L;
    static final String TIMED_OUT = "登录已过期，请重新登录";
    static final String BAD_CODE = "验证码错误或已过期";

    /** phone -> {code, expiry in ms} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();

    MallAccounts() throws IOException {
        for (JsonElement user : users) {
            setPassword(user.getAsJsonObject(), user.getAsJsonObject().remove("_password").getAsString());
        }
    }

    synchronized String lastSmsCode(String phone) {
        String[] held = smsCodes.get(phone);
        return held == null ? null : held[0];
    }

    synchronized String captchaCode(String udid) {
        return captchas.get(udid);
    }

    JsonObject sendCode() {
        String phone = phone("phone");
        check(phone.matches("(\\d{1,4}-)?\\d{5,15}"), "请输入正确的手机号");
        check(param("captcha").isEmpty() || captchaOk(), "图形验证码错误");
        sendSms(phone);
        return ok(null);
    }

    void sendSms(String phone) {
        String code = digits(6);
        smsCodes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + SMS_LIFETIME_MS)});
        System.out.println("[mall] SMS code for " + phone + ": " + code);
    }

    /** A code is good once, for five minutes after it was sent. */
    boolean codeOk(String phone, String code) {
        String[] held = smsCodes.get(phone);
        if (held == null || !held[0].equals(code) || Long.parseLong(held[1]) < System.currentTimeMillis()) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** The app keys the captcha by captcha_key in some calls and by udid in the image URL. */
    boolean captchaOk() {
        for (String key : new String[] {param("captcha_key"), param("udid")}) {
            if (!param("captcha").isEmpty() && param("captcha").equalsIgnoreCase(captchas.get(key))) {
                captchas.remove(key);
                return true;
            }
        }
        return false;
    }

    byte[] captchaImage() {
        check(!param("udid").isEmpty(), "缺少udid");
        StringBuilder code = new StringBuilder();
        for (int n = 0; n < 4; n++) {
            code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        captchas.put(param("udid"), code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        graphics.drawString(code.toString(), 18, 29);
        graphics.dispose();
        return png(image);
    }

    /** An image the replies link under /uploads/: a plain placeholder, one colour per path. */
    static byte[] uploadedImage(String path) {
        BufferedImage image = new BufferedImage(750, 250, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f));
        graphics.fillRect(0, 0, 750, 250);
        graphics.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    JsonObject register() {
        String phone = phone("phone");
        check(userBy("T0203", phone) == null, "该手机号已注册");
        checkNewPassword(null, param("password"), param("confirm_password"));
        check(codeOk(phone, param("code")), BAD_CODE);
        setPassword(newUser(phone), param("password"));
        return ok(null);
    }

    JsonObject forgotPassword() {
        JsonObject user = need(userBy("T0203", phone("phone")), "该手机号未注册");
        checkNewPassword(null, param("password"), param("confirm_password"));
        check(codeOk(phone("phone"), param("code")), BAD_CODE);
        setPassword(user, param("password"));
        return ok(null);
    }

    /** SMS login; a phone the server does not know yet becomes a new member. */
    JsonObject smsLogin() {
        check("01", codeOk(phone("phone"), param("code")), BAD_CODE);
        JsonObject user = userBy("T0203", phone("phone"));
        return userReply(user != null ? user : newUser(phone("phone")));
    }

    /**
     * WeChat login by openid. An openid bound to no member is answered with an empty T3900, which
     * the app takes as "bind a phone first"; the form with phone and code binds it.
     */
    JsonObject thirdLogin() {
        String openid = param("openid");
        check("01", !openid.isEmpty(), "缺少openid");
        JsonObject user = userBy("_openid", openid);
        if (params.containsKey("phone")) {
            check("01", codeOk(phone("phone"), param("code")), BAD_CODE);
            if (user == null) {
                user = userBy("T0203", phone("phone"));
                user = user != null ? user : newUser(phone("phone"));
                user.addProperty("_openid", openid);
            }
        }
        check("", user != null, "该微信尚未绑定手机号");
        return userReply(user);
    }

    /**
     * Password login by phone or card number. The password is either the one the member chose or
     * the T0232 hash a login answered, which the app sends back to check its session; a hash that
     * no longer matches (the password changed) means the session timed out.
     */
    JsonObject login() {
        String password = param("password");
        JsonObject user = userBy("T0203", param("username"));
        user = user != null ? user : userBy("T0200", param("username"));
        check("01", user != null, "账号或密码错误");
        String held = str(user, "T0232");
        check("14", password.equals(held) || !password.matches("[0-9a-f]{64}"), TIMED_OUT);
        check("01", password.equals(held) || passwordHash(user, password).equals(held), "账号或密码错误");
        return userReply(user);
    }

    JsonObject changePhone() {
        JsonObject user = session();
        String phone = phone("T0203");
        check("01", codeOk(phone, param("T0221")), BAD_CODE);
        JsonObject owner = userBy("T0203", phone);
        check("N2", owner == null || owner == user, "该手机号已存在");
        user.addProperty("T0203", phone);
        return umall("00", "");
    }

    JsonObject changeProfile() {
        JsonObject user = session();
        String[][] fields = {{"name", "T0233"}, {"gender", "T0234"}, {"email", "T0237"}, {"birth", "T0204"}, {"area", "area"}, {"street", "street"}};
        for (String[] field : fields) {
            if (params.containsKey(field[0])) {
                user.addProperty(field[1], param(field[0]));
            }
        }
        user.addProperty("T0239", str(user, "area") + str(user, "street"));
        if (params.containsKey("follow_shops[]")) {
            JsonObject mall = find(list("malls"), "id", param("follow_shops[]"));
            check("01", mall != null, "商场不存在");
            JsonArray followed = new JsonArray();
            followed.add(mall.get("name"));
            user.add("follow_shops", followed);
        }
        return umall("00", "");
    }

    JsonObject newPassword(JsonObject user) {
        checkNewPassword("01", param("new_password"), param("new_password"));
        setPassword(user, param("new_password"));
        return umall("00", "");
    }

    static void checkNewPassword(String code, String password, String confirmation) {
        check(code, password.length() >= 6, "密码长度至少6位");
        check(code, password.equals(confirmation), "两次输入的密码不一致");
    }

    /** The member named by username (phone or card number) whose birth date (yyyyMMdd) matches. */
    JsonObject resettingUser() {
        JsonObject user = userBy("T0203", param("username"));
        user = user != null ? user : userBy("T0200", param("username"));
        check(user != null && str(user, "T0204").equals(param("birth").replace("-", "")), "账号或生日不正确");
        return user;
    }

    /** Checks the SMS code and texts the member a new password. */
    JsonObject resetPassword() {
        JsonObject user = resettingUser();
        check(codeOk(str(user, "T0203"), param("code")), BAD_CODE);
        String password = digits(6);
        setPassword(user, password);
        System.out.println("[mall] SMS new password for " + str(user, "T0203") + ": " + password);
        return ok(null);
    }

    /** The member whose card number (T0200) and password hash (T0232) the request carries. */
    JsonObject session() {
        JsonObject user = userBy("T0200", param("T0200"));
        check("14", user != null && str(user, "T0232").equals(param("T0232")), TIMED_OUT);
        return user;
    }

    JsonObject tradeRecords() {
        String card = str(session(), "T0200");
        JsonObject reply = umall("00", "");
        JsonArray records = filter(list("trade_records"),
                t -> str(t, "_card").equals(card) && str(t, "T139903").replace("-", "").startsWith(param("T1304")));
        if (records.size() > 0) {
            reply.add("T1399", records); // a month without records comes without T1399
        }
        return reply;
    }

    JsonObject balance(String key, String value, String expiryKey, String heldExpiryKey) {
        JsonObject reply = umall("00", "");
        reply.addProperty(key, value);
        reply.addProperty(expiryKey, str(session(), heldExpiryKey));
        return reply;
    }

    JsonObject pointBalance() {
        JsonObject user = session();
        JsonObject reply = umall("00", "");
        reply.addProperty("point", integer(user, "score"));
        reply.addProperty("expired_point", integer(user, "_expired_point"));
        reply.addProperty("expired_date", str(user, "_expired_date"));
        return reply;
    }

    /** A new simple code each time; the member's QR code is made from it. */
    JsonObject simpleCode() {
        JsonObject user = userBy("T0200", param("T0200"));
        check("01", user != null, "会员不存在");
        user.addProperty("simple_code", digits(6));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "1");
        reply.add("simple_code", user.get("simple_code"));
        return reply;
    }

    JsonObject newUser(String phone) {
        int number = users.size() + 1;
        JsonObject user = new JsonObject();
        user.addProperty("T0205", String.valueOf(10000 + number));
        user.addProperty("T0200", String.format("88%08d", number));
        user.addProperty("T0202", String.format("88%08d", number));
        user.addProperty("T0203", phone);
        user.addProperty("T0227", LocalDate.now().toString());
        user.addProperty("T0251", "A");
        user.addProperty("simple_code", digits(6));
        user.addProperty("score", 0);
        user.addProperty("_cash", "0.00");
        user.addProperty("first_login", true);
        setPassword(user, UUID.randomUUID().toString());
        users.add(user);
        return user;
    }

    /** The User reply of a login: the member with T3900 "00". first_login is true only once. */
    static JsonObject userReply(JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.addProperty("T3900", "00");
        reply.addProperty("error", "");
        user.addProperty("first_login", false);
        return reply;
    }

    static void setPassword(JsonObject user, String password) {
        user.addProperty("T0232", passwordHash(user, password));
    }

    /** T0232, the passwordEncode the app keeps and sends back: SHA-256 of card number and password. */
    static String passwordHash(JsonObject user, String password) {
        return sha256(str(user, "T0200") + ":" + password);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject youZanLogin() {
        JsonObject user = userBy("T0205", param("open_user_id"));
        boolean known = user != null && !param("client_id").isEmpty() && !param("client_secret").isEmpty();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", known ? 0 : 1);
        reply.addProperty("msg", known ? "success" : "invalid client or user");
        if (known) {
            JsonObject token = new JsonObject();
            token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("cookie_key", "open_cookie_" + param("open_user_id"));
            token.addProperty("cookie_value", UUID.randomUUID().toString().replace("-", ""));
            reply.add("data", token);
        }
        return reply;
    }
}
