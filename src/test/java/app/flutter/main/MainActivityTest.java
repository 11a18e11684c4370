/*
 * Tests MainActivity's bridge with Dart through the recording FlutterView. The tests cover deep
 * links and push extras that wait for Dart's initFinish, channel calls from Dart, activity results
 * forwarded to the rich-text editor channel, and the pay entry activity closing itself. start
 * builds the activity through setup and idles both queues. sentOn reduces the recorded messages of
 * one channel to method(arguments) strings. The base URL points at a closed local port before each
 * test.
 */
package app.flutter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import app.AppStart;

import com.brinoria.www.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;

import io.flutter.view.FlutterView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import other.WebApi;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void closedServer() {
        WebApi.BASE = "http://127.0.0.1:9"; // the update check on resume finds nothing there
    }

    private FlutterView start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppStart.idle();
        return controller.get().getFlutterView();
    }

    private static List<String> sentOn(FlutterView dart, String channel) {
        List<String> calls = new ArrayList<>();
        for (FlutterView.Sent sent : dart.sent) {
            if (sent.channel.equals(channel)) calls.add(sent.call.method + "(" + sent.call.arguments + ")");
        }
        return calls;
    }

    /**
     * Only the query changes between tests; module and id are read from it.
     */
    private static Intent link(String query) {
        return new Intent().setData(Uri.parse("brinoria://open?" + query));
    }

    @Test
    public void routeAndPushExtraWaitForInitFinishAndRunOnce() {
        FlutterView dart = start(link("module=goods&id=7").putExtra("launcherPushExtra", "{\"type\":\"t\"}"));
        // Nothing is sent before Dart reports that it is ready.
        assertTrue(dart.sent.isEmpty());

        // The second initFinish is a repeat; the assert below shows that the route and the push
        // extra each go out once, route first.
        dart.callFromDart("call", "initFinish", null);
        dart.callFromDart("call", "initFinish", null);
        AppStart.idle();
        // The route is sent as a method named after module with id as its argument, so
        // module=goods&id=7 becomes goods(7).
        assertEquals("[goods(7), onClickNotify({\"type\":\"t\"})]", sentOn(dart, "call").toString());
    }

    @Test
    public void laterIntentRoutesAtOnceWithIdZeroWhenMissingOrBad() {
        FlutterView dart = start(new Intent());
        dart.callFromDart("call", "initFinish", null);
        AppStart.idle();

        // After initFinish, new intents route at once: id "abc" doesn't parse and becomes 0, a
        // missing id also gives 0, and a link without a module sends nothing.
        controller.newIntent(link("module=shop&id=abc"));
        controller.newIntent(link("module=cart"));
        controller.newIntent(link("id=3"));
        assertEquals("[shop(0), cart(0)]", sentOn(dart, "call").toString());
    }

    @Test
    public void channelCallsFromDart() throws Exception {
        final List<String> tokens = new ArrayList<>();
        // Port 0 lets the system choose a free port; the handler records each request's token
        // header.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("token"));
            // Length -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            FlutterView dart = start(new Intent());
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            dart.callFromDart("call", "setBaseUrl", base);
            // setBaseUrl changes WebApi.BASE straight away, so the update request below reaches
            // this server.
            assertEquals(base, WebApi.BASE);
            dart.callFromDart("call", "setToKen", "abc");
            dart.callFromDart("call", "update", null);
            // The update request runs on network threads, hence waitFor; finding "abc" proves the
            // header from setToKen went with it.
            assertTrue(AppStart.waitFor(() -> tokens.contains("abc")));
        } finally {
            server.stop(0);
        }

        MainActivity activity = controller.get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.getWindow().getDecorView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // closeKeyboard hides the soft input that was opened just before.
        activity.getFlutterView().callFromDart("call", "closeKeyboard", null);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        activity.getFlutterView().callFromDart("call", "openHost", null);
        Intent host = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), host.getComponent().getClassName());

        // toBackRun moves the task to the back without finishing the activity.
        activity.getFlutterView().callFromDart("call", "toBackRun", null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activityResultReachesRichTextEditorPluginAndDart() {
        FlutterView dart = start(new Intent());
        // Request code 5, the result code and the data Uri arrive as a map in the first message,
        // on the rich_text_editor channel.
        controller.get().onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

        FlutterView.Sent sent = dart.sent.get(0);
        assertEquals("rich_text_editor", sent.channel);
        Map<?, ?> result = (Map<?, ?>) sent.call.arguments;
        assertEquals(5, result.get("requestCode"));
        assertEquals(Activity.RESULT_OK, result.get("resultCode"));
        assertEquals("content://media/1", result.get("uri"));
    }

    @Test
    public void weChatPayEntryStartsAndFinishes() {
        // The pay entry activity is already finishing once setup returns.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }
}
