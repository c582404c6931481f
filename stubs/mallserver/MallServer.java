// Mall server replacement: the mall's own server can't be had here, so this small HTTP server
// (JDK com.sun.net.httpserver and Gson) stands in for it on 127.0.0.1 and a free port. It serves
// the app's /api/v1/... paths, placeholder images for the /uploads/... links of its replies and a
// plain stand-in for the YouZan sign-in (/sso/open/login), with state in memory that starts from
// seed.json beside it (see MallApi). Tests and the start run it in-process and point the app's
// server setting at baseUrl().
package mallserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MallServer {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final MallApi api;

    private MallServer(HttpServer server, MallApi api) {
        this.server = server;
        this.api = api;
    }

    /**
     * Binds 127.0.0.1 on a free port, starts serving and returns the running server.
     */
    public static MallServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            MallServer mall = new MallServer(server, new MallApi());
            server.createContext("/", mall::handle);
            server.start();
            mall.api.baseUrl = mall.baseUrl();
            return mall;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to this phone that is still unused, or null. */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** The code the last captcha image for this udid shows, or null. */
    public String captchaCode(String udid) {
        return api.captchaCode(udid);
    }

    /** The user id this JPush registration id or Huawei device token is bound to, or null. */
    public String pushBinding(String id) {
        return api.pushBinding(id);
    }

    public static void main(String[] args) {
        System.out.println("[mall] Mall server replacement at " + start().baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            int status = 200;
            Object reply;
            try {
                reply = api.call(exchange.getRequestURI().getPath(), params);
                if (reply == null) {
                    status = 404;
                    reply = MallApi.fail("未知的路径");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = MallApi.fail(e.toString());
            }
            byte[] body = reply instanceof byte[] ? (byte[]) reply
                    : gson.toJson(withoutPrivateKeys((JsonElement) reply)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** Keys starting with "_" hold the server's own data (passwords, filters, links) and are never sent. */
    private static JsonElement withoutPrivateKeys(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(withoutPrivateKeys(item));
            }
            return copy;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                copy.add(entry.getKey(), withoutPrivateKeys(entry.getValue()));
            }
        }
        return copy;
    }

    /** Later values of a name win, so a call's own field overrides the common one of the same name. */
    private static void readForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
