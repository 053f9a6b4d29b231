/*
 * Robolectric tests that run JsonTask against a JDK HttpServer on a free loopback port. Each test
 * starts a task, directly or through a TaskQueue, then idles the main looper until its Recorder is
 * called. They check that the callback runs on the main thread, that the posted JSON arrives as
 * the body, that a reply's data or a failure's code and message reach the result, and that a
 * cancelled task in a one-slot queue gets no callback yet lets the next task run.
 */
package cn.cydevex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** JsonTask through BaseRequest against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonTaskTest {

    private HttpServer server;
    private String base;
    private NetworkClient client;
    /**
     * volatile because a server pool thread writes it and the test thread reads it.
     */
    private volatile String receivedBody;
    /**
     * Counted down when /slow is entered, so the cancel test knows the request is in flight before
     * cancelling it.
     */
    private final CountDownLatch slowReceived = new CountDownLatch(1);
    /**
     * Holds /slow's reply; tearDown releases it so a handler still waiting replies at once instead
     * of waiting up to 10 s.
     */
    private final CountDownLatch releaseSlow = new CountDownLatch(1);

    /** Records the callback and the thread it ran on. */
    static class Recorder implements BaseRequest.Callback {
        BaseRequest request;
        Thread thread;

        @Override
        public void onResponse(BaseRequest request) {
            this.request = request;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base reads the real one after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /slow block on its latch while other handlers still answer.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ok", ex -> {
            receivedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, "{\"ret\":1,\"data\":{\"n\":7}}");
        });
        server.createContext("/fail", ex -> reply(ex, "{\"ret\":5,\"msg\":\"not allowed\"}"));
        server.createContext("/slow", ex -> {
            slowReceived.countDown();
            try {
                releaseSlow.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            reply(ex, "{\"ret\":1}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new NetworkClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        releaseSlow.countDown();
        client.shutdown();
        server.stop(0);
    }

    private static void reply(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Runs the main looper, with short sleeps, until the recorder was called (10 s at most). */
    private static void idleUntilCalled(Recorder r) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (r.request == null && System.currentTimeMillis() < end) {
            // The callback arrives on the main looper, as the first test asserts, and Robolectric
            // runs that looper only when it is idled here; the sleep gives the network threads
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", r.request);
    }

    @Test
    public void successReplyReachesCallbackOnMainThreadWithData() throws Exception {
        Recorder r = new Recorder();
        JsonTask task = new JsonTask(base + "/ok", client, new JSONObject().put("q", "abc"), r);
        task.start();
        idleUntilCalled(r);

        assertSame(task, r.request);
        assertSame(Looper.getMainLooper().getThread(), r.thread);
        assertTrue(task.result.success);
        assertEquals(7, task.result.data.optInt("n"));
        assertEquals("abc", new JSONObject(receivedBody).getString("q"));
    }

    @Test
    public void failedRetGivesServerMessage() throws Exception {
        Recorder r = new Recorder();
        JsonTask task = new JsonTask(base + "/fail", client, new JSONObject(), r);
        task.start();
        idleUntilCalled(r);

        assertFalse(task.result.success);
        assertEquals(5, task.result.code);
        assertEquals("not allowed", task.result.getErrorMsg());
    }

    @Test
    public void cancelledTaskGetsNoCallbackAndQueueMovesOn() throws Exception {
        // One slot, so the /ok task waits until slow has left the queue.
        TaskQueue queue = new TaskQueue(1);
        Recorder cancelled = new Recorder();
        Recorder next = new Recorder();
        JsonTask slow = new JsonTask(base + "/slow", client, new JSONObject(), cancelled);
        queue.addTask(slow);
        queue.addTask(new JsonTask(base + "/ok", client, new JSONObject(), next));
        assertTrue(slowReceived.await(10, TimeUnit.SECONDS));

        slow.cancel();
        idleUntilCalled(next);

        // next only starts once slow has finished, so slow's callback would have run by now.
        assertEquals(null, cancelled.request);
        assertTrue(next.request.result.success);
        // Empty after next's callback, so neither task is left in the queue.
        assertEquals(0, queue.size());
    }
}
