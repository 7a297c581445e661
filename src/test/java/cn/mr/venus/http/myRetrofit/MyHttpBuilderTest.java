/*
 * Runs MyHttpBuilder requests against a local HttpServer whose handler records the raw body and
 * query and answers with whatever text the test put in reply. Each request is made by builder(),
 * which tags it with the test instance and routes success and error into fields and a latch. await
 * pumps the main looper until the latch opens, since the tests expect callbacks on the main
 * thread. Cases cover encoded and raw POST, a success:false reply, a file download, cancelling by
 * tag, GET, and the blocking Obdownload call.
 */
package cn.mr.venus.http.myRetrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import cn.mr.venus.http.myRetrofit.interfaces.ReqError;
import cn.mr.venus.http.myRetrofit.interfaces.ReqSuccess;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

/** The app's requests through MyHttpBuilder against a small server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHttpBuilderTest {

    private HttpServer server;
    private String base;
    /**
     * Written or read on the server's handler thread while the test thread sets and checks them,
     * hence volatile.
     */
    private volatile String body;
    private volatile String query;
    private volatile String reply;

    /**
     * Set by the callbacks, then compared with the main looper's thread.
     */
    private Object result;
    private String failure;
    private Thread callbackThread;

    @Before
    public void start() throws Exception {
        // Builds the HttpUtil singleton with the Application before any request; each test then
        // sends a full URL on the local server.
        new HttpUtil.SingletonBuilder(RuntimeEnvironment.getApplication(), "http://backend.example").build();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // The base URL uses the port the server was given.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private MyHttpBuilder builder(String path, final CountDownLatch done) {
        // Tagging with this is what lets HttpUtil.cancel(this) reach the request.
        return new MyHttpBuilder(base + path).tag(this).success(new ReqSuccess() {
            @Override
            public void success(Object r) {
                result = r;
                callbackThread = Thread.currentThread();
                done.countDown();
            }
        }).error(new ReqError() {
            @Override
            public void error(String message) {
                failure = message;
                callbackThread = Thread.currentThread();
                done.countDown();
            }
        });
    }

    private void await(CountDownLatch done) throws Exception {
        // Up to 500 rounds of idling plus 10 ms sleep, about 5 s; after that the count must be 0,
        // otherwise the test fails.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, done.getCount());
    }

    @Test
    public void postSendsReqJsonAndGivesTheReplyOnTheMainThread() throws Exception {
        reply = "{\"success\":true,\"data\":\"ok\"}";
        CountDownLatch done = new CountDownLatch(1);
        builder("/login.do", done).params("reqJson", "{\"data\":{\"loginName\":\"a b\"}}").post(true);
        await(done);
        // The space in "a b" becomes %20, not +.
        assertEquals("reqJson=%7B%22data%22%3A%7B%22loginName%22%3A%22a%20b%22%7D%7D", body);
        assertEquals(reply, result);
        assertEquals(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void postNotUrlencodedSendsTheJsonAsItIs() throws Exception {
        reply = "{\"success\":true}";
        CountDownLatch done = new CountDownLatch(1);
        builder("/logout.do", done).params("reqJson", "{\"data\":{\"userId\":\"u1\"}}").post(false);
        await(done);
        // post(false) sends the JSON after reqJson= without percent-encoding.
        assertEquals("reqJson={\"data\":{\"userId\":\"u1\"}}", body);
        assertEquals(reply, result);
        assertEquals(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void aReplyWithSuccessFalseGoesToErrorWithItsMessage() throws Exception {
        reply = "{\"success\":false,\"message\":\"密码错误\"}";
        CountDownLatch done = new CountDownLatch(1);
        builder("/login.do", done).params("reqJson", "{}").post(true);
        await(done);
        // A success:false reply never reaches success; its message goes to error.
        assertNull(result);
        assertEquals("密码错误", failure);
    }

    @Test
    public void downloadWritesTheReplyToThePath() throws Exception {
        reply = "file-bytes";
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/voice.aac");
        target.getParentFile().mkdirs();
        Map<String, String> params = new HashMap<>();
        params.put("attId", "att-1");
        CountDownLatch done = new CountDownLatch(1);
        // Download parameters go into the query string, and the reply bytes are written to the
        // given path, which success then receives.
        builder("/loadFile.do", done).params(params).path(target.getPath()).download();
        await(done);
        assertEquals("attId=att-1", query);
        assertEquals(target.getPath(), result);
        assertEquals("file-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aCancelledRequestCallsNothing() throws Exception {
        reply = "{\"success\":true}";
        CountDownLatch done = new CountDownLatch(1);
        builder("/x.do", done).params("reqJson", "{}").post(true);
        HttpUtil.cancel(this);
        // After cancelling, 50 rounds (about 0.5 s) pass, and the latch must still be at 1,
        // meaning neither callback ran.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, done.getCount());
    }

    @Test
    public void getAndObdownload() throws Exception {
        reply = "{\"success\":true}";
        CountDownLatch done = new CountDownLatch(1);
        // GET sends reqJson URL-encoded in the query.
        builder("/g.do", done).params("reqJson", "{\"a\":1}").get();
        await(done);
        assertEquals("reqJson=%7B%22a%22%3A1%7D", query);
        assertEquals(reply, result);
        Map<String, Object> p = new HashMap<>();
        p.put("n", 2);
        // Obdownload's result is read with toBlocking().first() on the test thread; the objParams
        // value 2 is sent as n=2.
        okhttp3.ResponseBody b = new MyHttpBuilder(base + "/qr.do").objParams(p).Obdownload().toBlocking().first();
        assertEquals(reply, b.string());
        assertEquals("n=2", query);
    }
}
