/*
 * Tests Notifii_Ok_Http_RestClient against a MockWebServer rule that starts fresh for each test.
 * Recorder captures the request code, outcome and thread of the last callback. await pumps the
 * main looper until a result arrives, so callbacks posted there can run. The tests show that
 * activity posts answer on the UI thread, context posts answer on another thread, and GET delivers
 * before it returns. They also check the User-Agent variants and the post timeouts.
 */
package com.drarirex.notifiiconnecttv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class Notifii_Ok_Http_RestClientTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records what the client delivered and on which thread. */
    static class Recorder implements Notifii_NetworkCallback {
        /**
         * volatile because the context post calls back on another thread while the test thread
         * polls these fields.
         */
        volatile String result;
        volatile Thread thread;

        @Override
        public void onSuccess(int requestcode, String data) {
            thread = Thread.currentThread();
            result = requestcode + " success " + data;
        }

        @Override
        public void onFailure(int requestcode, String errormessage) {
            thread = Thread.currentThread();
            result = requestcode + " failure " + errormessage;
        }

        void await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            // Gives up after 10 seconds with result still null, so the following assertEquals
            // reports the timeout.
            while (result == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void activityPostAnswersOnUiThread() throws Exception {
        new Notifii_Ok_Http_RestClient(activity, null);
        server.enqueue(new MockResponse().setBody("pong"));
        Recorder recorder = new Recorder();
        Notifii_Ok_Http_RestClient.performHttpPostRequest(activity, 7, server.url("/post").toString(),
                new JSONObject().put("ping", 1), recorder, true);
        recorder.await();
        assertEquals("7 success pong", recorder.result);
        // The callback ran on the main looper's thread, so the activity variant posts its result
        // there, and it only runs once idle is called.
        assertEquals(Looper.getMainLooper().getThread(), recorder.thread);
        RecordedRequest request = server.takeRequest();
        assertEquals("{\"ping\":1}", request.getBody().readUtf8());
        assertTrue(request.getHeader("User-Agent").startsWith("Manufacturer="));
    }

    @Test
    public void contextPostAnswersOnOkHttpThread() throws Exception {
        new Notifii_Ok_Http_RestClient(activity, null);
        server.enqueue(new MockResponse().setBody("pong"));
        Recorder recorder = new Recorder();
        Notifii_Ok_Http_RestClient.performHttpContextPostRequest(activity.getApplicationContext(), 8,
                server.url("/post").toString(), new JSONObject().put("ping", 2), recorder, true);
        recorder.await();
        assertEquals("8 success pong", recorder.result);
        // The context variant calls back without going through the main looper, so the result is
        // set on another thread.
        assertNotEquals(Looper.getMainLooper().getThread(), recorder.thread);
        String userAgent = server.takeRequest().getHeader("User-Agent");
        // Context posts use a User-Agent that begins with DEVICE= instead of Manufacturer=, with
        // the same app version at the end.
        assertTrue(userAgent, userAgent.startsWith("DEVICE=") && userAgent.endsWith("; APP= 1.0;"));
    }

    @Test
    public void getGivesBodyOn2xxAndStatusMessageOtherwise() throws Exception {
        new Notifii_Ok_Http_RestClient(activity, null);
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        // The custom status line makes the reason phrase Busy, which the failure callback receives
        // instead of a body.
        server.enqueue(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 Busy"));
        Recorder recorder = new Recorder();
        Notifii_Ok_Http_RestClient.performHttpGetRequest(3, server.url("/get").toString(), recorder);
        // No await here: the GET delivers its result before performHttpGetRequest returns, and 201
        // counts as success like any 2xx code.
        assertEquals("3 success made", recorder.result);
        Notifii_Ok_Http_RestClient.performHttpGetRequest(4, server.url("/get").toString(), recorder);
        assertEquals("4 failure Busy", recorder.result);
    }

    @Test
    public void trustcertLoadsBundledKeystore() {
        assertNotNull(Notifii_Ok_Http_RestClient.trustcert(activity));
    }

    @Test
    public void postClientKeepsItsTimeouts() {
        new Notifii_Ok_Http_RestClient(activity, null);
        OkHttpClient client = Notifii_Ok_Http_RestClient.getOkHttpClient(activity);
        // Both timeouts are 20 seconds, given in milliseconds.
        assertEquals(20000, client.readTimeoutMillis());
        assertEquals(20000, client.writeTimeoutMillis());
    }
}
