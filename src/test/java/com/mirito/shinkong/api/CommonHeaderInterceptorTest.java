/*
 * Checks the fields the app's HTTP client adds to every form it posts. Before each test, an
 * HttpServer on a free local port replies code 1 to anything, records each form with its path and
 * Authorization header in a queue, and becomes the mall.server value. The test posts unbindJpush
 * first with no session, then with a user and a shop set, and takes each recorded form from the
 * queue in turn. The After method stops the server and puts the property back the way it was.
 */
package com.mirito.shinkong.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.session.UserSession;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonHeaderInterceptorTest {

    private HttpServer server;
    /**
     * The mall.server value found before the test, null if it was not set.
     */
    private String setting;
    /**
     * The handler runs on the server's thread, so a blocking queue hands each form over to the
     * test, and take waits until one arrives.
     */
    private final BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<>();

    /**
     * A local server that keeps each form it is sent (plus its path and Authorization header).
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                // The limit of 2 splits only on the first '=', so a value that itself contains '='
                // stays whole.
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            // Path and header go into the same map as the form fields, under names the asserted
            // fields do not use.
            form.put("path", exchange.getRequestURI().getPath());
            form.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            forms.add(form);
            // Code "1" is what the test expects isSuceed to treat as success.
            byte[] reply = "{\"code\":\"1\",\"message\":\"ok\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        setting = System.getProperty("mall.server");
        System.setProperty("mall.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The cached service is cleared here and again after the test, so neither this test nor
        // the next one starts with a service made under another mall.server value.
        ApiClient.apiService = null;
        // With no user and no shop, the first request is sent without a session.
        UserSession.clearUser();
        UserSession.setCurrentShop(null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // A property that was not set before is cleared instead of being set to null.
        if (setting == null) {
            System.clearProperty("mall.server");
        } else {
            System.setProperty("mall.server", setting);
        }
        ApiClient.apiService = null;
    }

    @Test
    public void formKeepsItsFieldsGetsCommonOnesAndSessionIdsOnlyWithASession() throws Exception {
        // The phone-state permission is denied, so the assertion below checks that udid is filled
        // in even without it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        assertTrue(ApiClient.getApiService().unbindJpush("reg-1").execute().body().isSuceed());
        Map<String, String> form = forms.take();
        assertEquals("/api/v1/push_messages/jpush_unbind", form.get("path"));
        // The Authorization header must be exactly the constant from AuthInterceptor.
        assertEquals(AuthInterceptor.AUTH_TOKEN, form.get("Authorization"));
        assertEquals("reg-1", form.get("register_id"));
        assertEquals("Android", form.get("sys"));
        assertNotNull(form.get("udid"));
        assertNotNull(form.get("timestamp"));
        assertNotNull(form.get("signature"));
        // Without a signed-in user and a current shop, these two fields are left out entirely, not
        // sent empty.
        assertFalse(form.containsKey("user_id"));
        assertFalse(form.containsKey("member_id"));

        // With user "u7" and shop "2" in the session, the same call has to carry them as user_id
        // and member_id.
        User user = new User();
        user.setId("u7");
        UserSession.saveUser(user);
        Shop shop = new Shop();
        shop.setId("2");
        UserSession.setCurrentShop(shop);
        ApiClient.getApiService().unbindJpush("reg-1").execute();
        form = forms.take();
        assertEquals("u7", form.get("user_id"));
        assertEquals("2", form.get("member_id"));
        assertEquals("reg-1", form.get("register_id"));
    }

    /**
     * Reads until read reports no more bytes, then decodes the whole body as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
