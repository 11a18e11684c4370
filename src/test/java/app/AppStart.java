/*
 * Drives the app's launcher under Robolectric from system properties and logs each visible effect
 * with an [app] prefix. start builds the launch intent and runs LauncherActivity. It then replays
 * the semicolon-separated calls as Dart calls on MainActivity's FlutterView and settles after
 * every step. settle repeats idle, follow and report until nothing new has happened for a while.
 * follow turns intents for MainActivity into a single running controller; report prints finished
 * activities, messages to Dart, dialogs and toasts, using counters as cursors. idle,
 * freshFileProviders and waitFor are static helpers used by the other tests.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import androidx.core.content.FileProvider;

import app.flutter.main.MainActivity;
import app.launcher.LauncherActivity;

import com.mob.pushsdk.MobPushUtils;

import info.cc.utils.TaskManager;

import io.flutter.view.FlutterView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import other.WebApi;

/**
 * Starts the app under Robolectric, its Android host, as a phone's home screen does, and prints
 * what happens (see README). It also holds the host's helpers that the tests share. Not a test: it
 * asserts nothing, and `mvn test` does not pick it up by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Every activity built here; report checks each one for finishing or moving its task to the
     * back.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Every line printed so far; printOnce looks for duplicates in it, and report compares its
     * size before and after to tell settle whether anything happened.
     */
    private final List<String> said = new ArrayList<>();
    /**
     * Stays null until follow sees the first intent for MainActivity; every later intent for it
     * goes to this same controller.
     */
    private ActivityController<MainActivity> main;
    /**
     * These three counters record how many messages to Dart, shown dialogs and toasts report has
     * already printed, so each one is printed a single time.
     */
    private int sentShown;
    private int dialogsShown;
    private int toastsShown;

    @Test
    public void start() throws Exception {
        // the app's server is looked for on this machine, never at the address the code names
        WebApi.BASE = System.getProperty("base", "http://127.0.0.1:8080");
        Application app = RuntimeEnvironment.getApplication();
        // Notifications stay enabled unless notifications=off is given, which lets the launcher's
        // prompt for notification permission be tried.
        boolean notifications = !"off".equals(System.getProperty("notifications"));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(notifications);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("link") != null) launch.setData(Uri.parse(System.getProperty("link")));
        // The push property becomes the single entry of the push SDK's payload array, which is the
        // form LauncherActivity reads.
        if (System.getProperty("push") != null) launch.putExtra(MobPushUtils.EXTRA_PAYLOADS, new String[]{System.getProperty("push")});
        print("home screen starts " + describe(launch));
        activities.add(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get());
        settle();

        // Each entry is either name or name=argument; for example "setToKen=abc;update" sends
        // setToKen with "abc" and then update with null. Only the first '=' splits, so an argument
        // may itself contain '='.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) continue;
            int eq = call.indexOf('=');
            String method = eq < 0 ? call.trim() : call.substring(0, eq).trim();
            String argument = eq < 0 ? null : call.substring(eq + 1);
            // Dart calls need a running MainActivity, and it exists only after the launcher has
            // started it.
            if (main == null) {
                print("Dart can't call " + method + ": MainActivity is not running");
                continue;
            }
            print("Dart -> call: " + method + "(" + (argument == null ? "" : argument) + ")");
            main.get().getFlutterView().callFromDart("call", method, argument);
            settle();
        }
    }

    /** Runs and prints until nothing new has happened for 0.7 s (network answers take a moment). */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 700) {
            idle();
            // The non-short-circuit | makes report run even when follow found intents; either of
            // them restarts the quiet period.
            if (follow() | report()) quietSince = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    /** Starts the activities that the app asked for, as Android would. */
    private boolean follow() {
        boolean any = false;
        Intent intent;
        // Each started intent is taken off the application's queue once; intents for other
        // activities are only printed.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            any = true;
            print("started " + describe(intent));
            if (intent.getComponent() == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (main == null) {
                main = Robolectric.buildActivity(MainActivity.class, intent).setup();
                activities.add(main.get());
            } else {
                main.newIntent(intent); // singleTask: the running instance gets it
                main.resume();
            }
        }
        return any;
    }

    private boolean report() {
        int before = said.size();
        for (Activity activity : activities) {
            String name = activity.getClass().getSimpleName();
            // These states last, and report runs every 50 ms, so printOnce keeps them from
            // printing again.
            if (activity.isFinishing()) printOnce(name + " finished");
            if (shadowOf(activity).isTaskMovedToBack()) printOnce(name + " moved its task to the back");
        }
        if (main != null) {
            List<FlutterView.Sent> sent = main.get().getFlutterView().sent;
            for (; sentShown < sent.size(); sentShown++) print("native -> Dart on " + sent.get(sentShown));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shadow = Shadow.extract(dialog);
                String title = shadow.getTitle() == null ? "" : shadow.getTitle().toString();
                print("dialog: " + (title.isEmpty() ? "" : title + " / ") + shadow.getMessage() + " " + buttons((AlertDialog) dialog));
            } else {
                print("dialog: " + dialog);
            }
        }
        // Only the newest toast's text is printed, so when several toasts appear between two
        // reports the earlier ones are not shown.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return said.size() > before;
    }

    private static String buttons(AlertDialog dialog) {
        StringBuilder texts = new StringBuilder();
        // Buttons with empty labels are left out; a dialog with only an OK positive button gives
        // "[OK]".
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().length() > 0) texts.append("[").append(button.getText()).append("]");
        }
        return texts.toString();
    }

    private static String describe(Intent intent) {
        // Uses the component's short name for an explicit intent and the action otherwise; array
        // extras are expanded, so an implicit launch with a link prints
        // "android.intent.action.MAIN data=<link>".
        StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(" data=").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=").append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    private void printOnce(String line) {
        if (!said.contains(line)) print(line);
    }

    private void print(String line) {
        said.add(line);
        System.out.println("[app] " + line);
    }

    /** Runs what TaskManager's worker and the main looper have queued, until both are quiet. */
    public static void idle() {
        // Three rounds, because each side can queue work for the other: a background task may post
        // to the main looper, and that runnable may queue more background work.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            // The countdown is queued behind the worker's earlier tasks, so when the worker runs
            // tasks in order, those finish first; the 5 s limit keeps a stuck task from hanging
            // the caller.
            TaskManager.get().back(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // After that, runs everything the main looper holds, including posts made by those
            // tasks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** FileProvider keeps its roots per authority for the process; each test has new app folders. */
    public static void freshFileProviders() throws Exception {
        // Without clearing, a Uri built in a later test would resolve against an earlier test's
        // folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles until the condition holds (network answers come on OkHttp's threads); false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Both queues are idled before each check, and the false return lets the caller's assert
        // fail instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
