/*
 * Robolectric tests of the facts and services MainActivity gives the native engine through its
 * jni* methods: package and device data, storage paths, battery and network state, HTTP requests
 * and opening links. Each test starts an activity with start() and changes Android state or sends
 * broadcasts. It then checks the jni* results only after idle() or awaitEngine(). The HTTP tests
 * use a local JDK HttpServer, and answers reach the engine as nativeHttpResponse calls carrying
 * the status, the body and the caller's through value.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformTest extends GameTest {
    @Test
    public void deviceAndPackageFactsComeFromTheApp() {
        MainActivity activity = start();
        // The Android ID is written into the secure settings before jniGetDeviceID runs, so that
        // exact value must come back.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        // These three values come from the app's build settings, so changing the application id or
        // version means updating them here.
        assertEquals("com.peldevik.dhneg.aligames", activity.jniGetPackageName());
        assertEquals("1.0", activity.jniGetPackageVersionName());
        assertEquals("1", activity.jniGetPackageVersionCode());
        assertEquals(Build.MODEL, activity.jniGetDeviceName());
        assertEquals("a1b2c3", activity.jniGetDeviceID());
        assertEquals(Build.VERSION.RELEASE, activity.jniGetOSVersion());
        assertEquals(activity.getFilesDir().getAbsolutePath(), activity.jniGetPackageWritablePath());
        // Every path the engine may use must already exist as a directory; the path is the
        // assertion message, so a failure names it.
        for (String path : new String[] {activity.jniGetAssetRootPath(), activity.jniGetAssetWritablePath(),
                activity.jniGetPackageRootPath(), activity.jniGetPackageWritablePath()}) {
            assertTrue(path, new File(path).isDirectory());
        }
    }

    @Test
    public void batteryAndNetworkFollowTheirBroadcasts() {
        MainActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi info with RSSI -50 is in place before any connectivity broadcast, so the
        // strength read afterwards comes from it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The battery is expected as a percentage of the scale: 30 * 100 / 50 = 60.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Values are read only after idle(), so the receivers have handled the queued broadcasts.
        idle();
        assertEquals(60, activity.jniGetBattery());
        assertEquals(Platform.NET_WIFI, activity.jniGetNetState());
        assertEquals(4, activity.jniGetNetStrength());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Platform.NET_MOBILE, activity.jniGetNetState());

        // With no active network the state must fall to NET_NONE and the strength to 0, not keep
        // the last Wi-Fi values.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(Platform.NET_NONE, activity.jniGetNetState());
        assertEquals(0, activity.jniGetNetStrength());
    }

    @Test
    public void httpGetAndPostAnswerTheEngineWithStatusBodyAndThrough() throws Exception {
        // The handler runs on the server's threads while the test reads the list, hence a
        // thread-safe list.
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the real one is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie") + " body=" + body);
            byte[] answer = ("hello " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            // Status 201 rather than 200 shows that the server's own status is passed through to
            // the engine.
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game";
            MainActivity activity = start();

            // The through value must come back unchanged in the engine call, so the engine can
            // match each answer to its request.
            activity.jniHttpGet(url + "?x=1", "through-1", "sid=42");
            awaitEngine("nativeHttpResponse(201, \"hello GET\", \"through-1\")");
            // With an empty cookie string the server must see no Cookie header at all, which the
            // null below checks.
            activity.jniHttpPost(url + "?name=a%20b&n=2", "through-2", "");
            awaitEngine("nativeHttpResponse(201, \"hello POST\", \"through-2\")");

            // GET keeps its query in the URL and sends the cookie. POST moves the query into the
            // form body, where %20 comes out as +.
            assertEquals(List.of("GET /game?x=1 cookie=sid=42 body=", "POST /game cookie=null body=name=a+b&n=2"), seen);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void httpToAClosedPortAnswersTheEngineWithAFailure() throws Exception {
        int port;
        // The socket is closed before the request, so nothing listens on this port and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MainActivity activity = start();

        activity.jniHttpGet("http://127.0.0.1:" + port + "/game", "through-3", "");

        // A failed request answers with status -1 and a message that starts with the exception's
        // class name.
        awaitEngine("nativeHttpResponse(-1, \"java.net.ConnectException");
        // The middle of the failure message can vary, so only the status at the start and the
        // through value at the end are checked.
        assertTrue(engineCalls().stream().anyMatch(call -> call.startsWith("nativeHttpResponse(-1, ") && call.endsWith(", \"through-3\")")));
    }

    @Test
    public void openUrlStartsAViewIntent() {
        MainActivity activity = start();

        activity.jniOpenURL("https://example.com/notice?id=5");
        idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/notice?id=5"), view.getData());
    }
}
