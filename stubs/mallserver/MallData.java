// Seed data, request and reply helpers of the mall server replacement (see MallServer): the base
// that MallAccounts and MallApi handle requests on. Lists come from seed.json beside it; keys
// starting with "_" there are the server's own (filters, links, passwords) and are never sent.
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

abstract class MallData {

    private static final int PAGE_SIZE = 10;

    /** A refused request. Without a code it is answered as an SkmResult, else as Umall with that T3900 code. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Random random = new Random();
    final JsonObject seed;
    final JsonArray users;
    Map<String, String> params;

    MallData() throws IOException {
        try (Reader reader = new InputStreamReader(MallData.class.getResourceAsStream("/mallserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        users = seed.getAsJsonArray("users");
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "1");
        reply.addProperty("message", "成功");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    static JsonObject umall(String code, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("T3900", code);
        reply.addProperty("error", error);
        return reply;
    }

    static void check(boolean ok, String message) {
        check(null, ok, message);
    }

    static void check(String code, boolean ok, String message) {
        if (!ok) {
            throw new Refusal(code, message);
        }
    }

    static <T> T need(T value, String message) {
        check(value != null, message);
        return value;
    }

    String param(String name) {
        return params.getOrDefault(name, "");
    }

    /** The app sends phones as "<dial code>-<number>"; Chinese ones are held without "86-". */
    String phone(String name) {
        return param(name).startsWith("86-") ? param(name).substring(3) : param(name);
    }

    int num(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    boolean flag(String name) {
        return param(name).equals("true") || param(name).equals("1");
    }

    boolean matches(JsonObject item, String key, String name) {
        return param(name).isEmpty() || str(item, key).equals(param(name));
    }

    JsonObject copy(JsonObject to, String... names) {
        for (String name : names) {
            to.addProperty(name, param(name));
        }
        return to;
    }

    JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** Items of the mall named by member_id; all items when member_id names no mall. */
    JsonArray forMall(JsonArray items) {
        String mall = param("member_id");
        return find(list("malls"), "id", mall) == null ? items : filter(items, item -> str(item, "_mall").equals(mall));
    }

    JsonArray page(JsonArray items) {
        int from = (Math.max(num("page", 1), 1) - 1) * PAGE_SIZE;
        JsonArray page = new JsonArray();
        for (int index = from; index < Math.min(items.size(), from + PAGE_SIZE); index++) {
            page.add(items.get(index));
        }
        return page;
    }

    JsonObject loggedIn() {
        return need(userBy("T0205", param("user_id")), "请先登录");
    }

    JsonObject userBy(String key, String value) {
        return value.isEmpty() ? null : find(users, key, value);
    }

    static JsonArray own(JsonObject user, String key) {
        if (!user.has(key)) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int n = 0; n < count; n++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (str(item.getAsJsonObject(), key).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray filter(JsonArray items, Predicate<JsonObject> test) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            if (test.test(item.getAsJsonObject())) {
                kept.add(item);
            }
        }
        return kept;
    }

    static String str(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    static int integer(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsInt() : 0;
    }

    static boolean bool(JsonObject item, String key) {
        return item.has(key) && item.get(key).getAsBoolean();
    }
}
