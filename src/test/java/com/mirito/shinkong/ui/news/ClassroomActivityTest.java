/*
 * Checks ClassroomActivity for mall "2". Classrooms load as two expanded groups with their
 * activities as children, and a child row opens the news detail with its id. The second test
 * replaces ApiClient's static apiService with one aimed at a local HttpServer, which answers every
 * path with a refusal body; the test expects the server's message as a toast. The original service
 * is put back in finally, so later tests reach the usual server.
 */
package com.mirito.shinkong.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.mirito.shinkong.R;
import com.mirito.shinkong.TestMall;
import com.mirito.shinkong.api.ApiClient;
import com.mirito.shinkong.api.ApiService;
import com.mirito.shinkong.bean.News;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {

    @Test
    public void classroomsShowExpandedWithTheirActivitiesAndAChildOpensItsDetail() throws Exception {
        TestMall.mall("2");
        ClassroomActivity activity = Robolectric.buildActivity(ClassroomActivity.class).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.venue_list);
        TestMall.await(() -> activity.adapter.getGroupCount() == 2);
        // Both groups start expanded, so flat list positions count every group header and every
        // child together.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        assertEquals("咖啡拉花课", ((News) activity.adapter.getChild(1, 0)).getTitle());

        // With both groups open, flat position 3 lands on a child row, and that row's id is a3.
        list.performItemClick(null, 3, 3);
        assertEquals("a3", shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_NEWS_ID"));
    }

    @Test
    public void aRefusalFromTheServerIsToasted() throws Exception {
        TestMall.mall("2");
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Code "0" with a message is the refusal whose message the screen must show as a
            // toast.
            byte[] body = "{\"code\":\"0\",\"message\":\"讲堂暂停开放\"}".getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body is written, and close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ApiService service = ApiClient.getApiService();
        // The replacement is a Retrofit service with the Gson converter, so the JSON body is
        // parsed into the API's response type.
        ReflectionHelpers.setStaticField(ApiClient.class, "apiService", new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class));
        try {
            // setup alone starts the load; the activity is not needed after that.
            Robolectric.buildActivity(ClassroomActivity.class).setup();
            TestMall.await(() -> "讲堂暂停开放".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ReflectionHelpers.setStaticField(ApiClient.class, "apiService", service);
            server.stop(0);
        }
    }
}
