/*
 * Tests the Http client against a loopback HttpServer started fresh before each test. Its handler
 * logs every request's Content-Type and body into received, can be stalled by the hold latch, and
 * replies with whatever answer holds at that moment. All requests report to the shared listener,
 * and tests poll results through AppStart.waitFor before asserting. Further tests cover cache
 * modes, cancelling, StringCacheManager expiry, Md5Utils and JsonUtils.
 */
package info.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.AppStart;

import com.lzy.okgo.request.PostRequest;
import com.sun.net.httpserver.HttpServer;

import info.cc.utils.cache.StringCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Error text the tests expect when the server is unreachable, a file part cannot be read, or
     * the call is cancelled.
     */
    private static final String NET_ERROR = "网络异常，请稍后重试";
    private HttpServer server;
    private String url;
    /**
     * The server's handler thread writes here while the test thread reads, hence the synchronized
     * wrapper.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because tests swap the reply between posts while the handler thread reads it.
     */
    private volatile String answer = "{\"code\":\"Success\",\"msg\":\"ok\",\"name\":\"v1\"}";
    /**
     * Null means reply at once; a latch here stalls each reply until counted down.
     */
    private volatile CountDownLatch hold;
    private final List<String> results = new ArrayList<>();

    public static class Named extends BaseResult {
        String name;
    }

    /**
     * Each field becomes one multipart part: strings as plain fields, the string list as one JSON
     * array, each File and the UriData as file parts, and each list element as its own photos[]
     * part.
     */
    static class Form extends BaseRequest {
        String user = "张三";
        File avatar;
        List<File> photos;
        List<String> tags = Arrays.asList("a", "b");
        UriData doc;
    }

    private final Http.OnHttpRequestListener<Named, Named> listener = new Http.OnHttpRequestListener<Named, Named>() {
        @Override
        public void onHttpRequestResult(String url, Named result) {
            results.add("result " + result.name);
        }

        @Override
        public boolean onHttpRequestResultError(String url, Named result) {
            results.add("error " + result.getMsg());
            // Returning false for messages starting with toast makes Http show the message as a
            // toast; true keeps it silent, as the toast count in the error test shows.
            return !result.getMsg().startsWith("toast");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) body.write(b);
            // Entry format: Content-Type, a newline, then the body decoded as UTF-8.
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
            try {
                if (hold != null) hold.await();
            } catch (InterruptedException e) {
                return;
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // The declared length must be the UTF-8 byte count, which exceeds the character count
            // once the text holds non-ASCII characters.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/x";
    }

    @After
    public void stopServer() {
        if (hold != null) hold.countDown();
        server.stop(0);
    }

    /**
     * callbacks is the running total expected in results, not this call's count: after three
     * entries, CACHE_AND_NET passes 5 because it answers twice. The pause and idle let any late
     * callback land now instead of inside the next step's count.
     */
    private void post(Http.CacheMode mode, long expiry, int callbacks) throws Exception {
        new Http().post(url, new BaseRequest(), Named.class, Named.class, mode, expiry, listener);
        assertTrue(AppStart.waitFor(() -> results.size() >= callbacks));
        Thread.sleep(100);
        AppStart.idle();
    }

    @Test
    public void postSendsFieldsAndFilesAndParsesSuccess() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Form form = new Form();
        form.avatar = new File(dir, "avatar.png");
        form.photos = Arrays.asList(new File(dir, "p1.jpg"), new File(dir, "p2.jpg"));
        File doc = new File(dir, "doc.txt");
        for (File file : new File[]{form.avatar, form.photos.get(0), form.photos.get(1), doc}) {
            Files.write(file.toPath(), ("bytes of " + file.getName()).getBytes());
        }
        form.doc = new UriData(Uri.fromFile(doc), "doc.txt");
        new Http().post(url, form, Named.class, listener);
        assertTrue(AppStart.waitFor(() -> !results.isEmpty()));

        assertEquals("[result v1]", results.toString());
        String body = received.get(0);
        assertTrue(body.startsWith("multipart/form-data"));
        // Content-Length counts UTF-8 bytes: the two-character user name takes 3 bytes each, 6 in
        // all, and ["a","b"] is 9. The doc part's file name only has to end in _doc.txt.
        for (String part : new String[]{"name=\"user\"\r\nContent-Length: 6\r\n\r\n张三", "name=\"tags\"\r\nContent-Length: 9\r\n\r\n[\"a\",\"b\"]",
                "name=\"avatar\"; filename=\"avatar.png\"", "bytes of avatar.png", "name=\"photos[]\"; filename=\"p1.jpg\"",
                "name=\"photos[]\"; filename=\"p2.jpg\"", "bytes of p2.jpg", "name=\"doc\"; filename=\"", "_doc.txt\"", "bytes of doc.txt"}) {
            assertTrue(part, body.contains(part));
        }
        form.doc = new UriData(Uri.fromFile(new File(dir, "gone.txt")), "gone.txt"); // a failed copy is not uploaded
        new Http().post(url, form, Named.class, Named.class, Http.CacheMode.NONE, 0, listener);
        assertTrue(AppStart.waitFor(() -> results.size() == 2));
        assertEquals("error " + NET_ERROR, results.get(1));
    }

    @Test
    public void errorCodeAndNetworkErrorReachErrorCallbackOrToast() throws Exception {
        answer = "{\"code\":\"Fail\",\"msg\":\"no such user\"}";
        post(Http.CacheMode.NONE, 0, 1);
        answer = "{\"code\":\"Fail\",\"msg\":\"toast me\"}";
        post(Http.CacheMode.NONE, 0, 2);
        assertEquals("[error no such user, error toast me]", results.toString());
        assertEquals("toast me", ShadowToast.getTextOfLatestToast());

        // With the server gone the connection fails, so the listener gets the network error text.
        server.stop(0);
        post(Http.CacheMode.NONE, 0, 3);
        assertEquals("error " + NET_ERROR, results.get(2));
        // Without a listener Http toasts the error itself, taking the toast count from 1 to 2.
        new Http().post(url, new BaseRequest(), Named.class, null);
        assertTrue(AppStart.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheModes() throws Exception {
        long week = Http.CacheExpirationTime.WEEK;
        post(Http.CacheMode.ONLY_CACHE, week, 1);     // no cache yet: network, cached
        // The first post wrote the only file in stringCache; it is kept to watch the background
        // refresh.
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stringCache").listFiles()[0];
        answer = answer.replace("v1", "v2");
        post(Http.CacheMode.ONLY_CACHE, week, 2);     // cache only
        post(Http.CacheMode.FIRST_CACHE, week, 3);    // cache answers, network refreshes it
        assertTrue(AppStart.waitFor(() -> new String(Files.readAllBytes(saved.toPath())).contains("v2")));
        post(Http.CacheMode.CACHE_AND_NET, week, 5);  // both answer
        assertEquals("[result v1, result v1, result v1, result v2, result v2]", results.toString());
        // Three network hits: the first ONLY_CACHE post, the FIRST_CACHE refresh and
        // CACHE_AND_NET; the second ONLY_CACHE post never reached the server.
        assertEquals(3, received.size());

        answer = "{\"code\":\"Fail\",\"msg\":\"down\"}";
        post(Http.CacheMode.FIRST_NET, week, 6);      // network answers first; errors are not cached
        server.stop(0);
        post(Http.CacheMode.FIRST_NET, week, 7);      // network fails: cache
        // Expiry 0 makes the cached v2 answer count as expired, so only the network error is left.
        post(Http.CacheMode.FIRST_NET, 0, 8);         // network fails, cache expired
        assertEquals("[error down, result v2, error " + NET_ERROR + "]", results.subList(5, 8).toString());
    }

    @Test
    public void cancelStopsARunningRequest() throws Exception {
        // The latch stalls the server's reply so the call is still running when cancelled.
        hold = new CountDownLatch(1);
        Http http = new Http();
        PostRequest request = http.post(url, new BaseRequest(), Named.class, Named.class, Http.CacheMode.NONE, 0, listener);
        // Once the server has the request, the cancel hits a running call, not a queued one.
        assertTrue(AppStart.waitFor(() -> !received.isEmpty()));
        http.cancel(request);
        assertTrue(AppStart.waitFor(() -> !results.isEmpty()));
        hold.countDown();
        assertEquals("[error " + NET_ERROR + "]", results.toString());
    }

    @Test
    public void stringCacheExpiresAndKeepsMultiByteTextWhole() throws Exception {
        StringCacheManager cache = StringCacheManager.get();
        StringBuilder text = new StringBuilder("ab");
        // 2002 characters but 6002 bytes in UTF-8, since each of the 2000 added characters takes 3
        // bytes.
        for (int i = 0; i < 2000; i++) text.append('中');
        cache.put("k", text.toString());
        // A max age of -1 returns the entry however old it is, as the back-dated check shows.
        assertEquals(text.toString(), cache.get("k", -1));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stringCache/k");
        // Back-dated 90 s: older than the 60000 ms limit, so get returns null and deletes the
        // file.
        file.setLastModified(System.currentTimeMillis() - 90000);
        assertEquals(text.toString(), cache.get("k", -1));
        assertNull(cache.get("k", 60000));
        assertFalse(file.exists());
        assertNull(cache.get("missing", -1));
    }

    @Test
    public void md5AndJson() {
        // The standard MD5 test vector for abc, in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.stringToMD5("abc"));
        assertEquals("68e695653bde1a21529b8cac0f0def56", Md5Utils.stringToMD5("包子"));
        JsonUtils json = new JsonUtils();
        // Malformed JSON gives null rather than an exception.
        assertNull(json.toObject("{not json", Named.class));
        assertEquals("v", json.toObject(json.toJson(json.toObject("{\"name\":\"v\"}", Named.class)), Named.class).name);
    }
}
