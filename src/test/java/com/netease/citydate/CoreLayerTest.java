/*
 * Exercises the app's lower layers with no screens: a real GET through NetConnector to a local JDK
 * HttpServer or to a closed port, preference storage, and the bundled region and message-history
 * databases. send builds the request, starts it, then polls up to 200 times at 25 ms, idling the
 * main looper each time so callbacks posted there can run, until a Success or Error result is
 * recorded. Recorder keeps the callback names in the order they fired, so each test can assert the
 * exact pair that arrived.
 */
package com.netease.citydate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.netease.citydate.database.DatabaseInitializer;
import com.netease.citydate.database.MessageHistoryTable;
import com.netease.citydate.database.TableMessageList;
import com.netease.citydate.login.BizType;
import com.netease.citydate.login.NetConnector;
import com.netease.citydate.login.bean.ChatMessage;
import com.netease.citydate.network.HttpMethod2;
import com.netease.citydate.network.NetRequestBean;
import com.netease.citydate.network.NetResponseBean;
import com.netease.citydate.network.ReturnType;
import com.netease.citydate.prefs.PreferenceData;
import com.netease.citydate.ui.util.task.TaskCallback;
import com.netease.citydate.ui.util.task.TaskHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The core layer: request path, preferences, bundled databases. */
public class CoreLayerTest extends AppTest {

    /**
     * Logs each callback by name in arrival order; only onSuccess keeps its bundle.
     */
    static class Recorder implements TaskCallback {
        final List<String> calls = new ArrayList<>();
        Bundle data;
        public void onSuccess(BizType bizType, Bundle data) { calls.add("success"); this.data = data; }
        public void onError(BizType bizType, Bundle data) { calls.add("error"); }
        public void onCancel(BizType bizType, Bundle data) { calls.add("cancel"); }
        public void onResult(ReturnType returnType, BizType bizType, Bundle data) { calls.add("result:" + returnType); }
    }

    private Recorder send(String url) throws Exception {
        Recorder recorder = new Recorder();
        NetRequestBean request = new NetRequestBean();
        request.setUrl(url);
        request.setBizType(BizType.APPGETMESSAGE);
        request.setRequestHttpType(HttpMethod2.Get);
        request.addParameter("page", "2");
        // TaskHandler relays the connector's outcome to the recorder.
        new NetConnector(null, new TaskHandler(recorder), request).execute();
        // 200 rounds of 25 ms gives the request about five seconds.
        for (int i = 0; i < 200 && !recorder.calls.contains("result:" + ReturnType.Success)
                && !recorder.calls.contains("result:" + ReturnType.Error); i++) {
            Thread.sleep(25);
            // Callbacks reach the recorder through the main looper, which Robolectric runs only
            // when idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    @Test
    public void requestReachesServerAndAnswerComesBackAsSuccess() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/app/", exchange -> {
            // The handler echoes the query string, so the body proves the page=2 parameter went
            // out in the GET query.
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Recorder recorder = send("http://localhost:" + server.getAddress().getPort() + "/app/appgetmessage.do");
            // Success must come first, then result:Success, with no other callback.
            assertEquals(List.of("success", "result:Success"), recorder.calls);
            NetResponseBean response = (NetResponseBean) recorder.data.getSerializable("netResponseBean");
            assertEquals("{\"query\":\"page=2\"}", response.getResponseString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionEndsInError() throws Exception {
        int port;
        // Binding and closing a socket on port 0 yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder recorder = send("http://localhost:" + port + "/app/appgetmessage.do");
        assertEquals(List.of("error", "result:Error"), recorder.calls);
    }

    @Test
    public void preferenceStringReadsBackButIsNotStoredPlain() {
        PreferenceData.putString("COOKIE", "sid=abc;Path=/");
        assertEquals("sid=abc;Path=/", PreferenceData.getString("COOKIE"));
        // The value is kept under the key plus "_enc", and what is stored there differs from the
        // plain text.
        assertFalse("sid=abc;Path=/".equals(PreferenceData.getRawString("COOKIE_enc")));
        PreferenceData.remove("COOKIE");
        // A removed key reads back as an empty string.
        assertEquals("", PreferenceData.getString("COOKIE"));
    }

    @Test
    public void bundledRegionAndMessageTablesAnswerQueries() {
        DatabaseInitializer.initialize();
        TableMessageList regions = TableMessageList.getInstance();
        List<String> provinces = regions.getAllProvinces();
        assertFalse(provinces.isEmpty());
        // Name to id and back must give the same province.
        String provinceId = regions.getProvinceIdByName(provinces.get(0));
        assertEquals(provinces.get(0), regions.getProvinceNameById(provinceId));
        assertFalse(regions.getAllCitys(provinceId).isEmpty());

        // Uid 5 is logged in and is the receiver; queryHead(5, 7) then finds the one saved message
        // while 5 with 8 finds none.
        PreferenceData.putLong("LOGIN_UID", 5L);
        ChatMessage message = new ChatMessage();
        message.setId(11);
        message.setSender(7);
        message.setReceiver(5);
        message.setTime(1000);
        message.setContent("你好");
        assertTrue(MessageHistoryTable.getInstance().saveMessage(message, 0));
        List<ChatMessage> history = MessageHistoryTable.getInstance().queryHead(5, 7);
        assertEquals(1, history.size());
        assertEquals("你好", history.get(0).getContent());
        assertTrue(MessageHistoryTable.getInstance().queryHead(5, 8).isEmpty());
    }
}
