/*
 * Tests LauncherActivity, which forwards a home-screen launch to MainActivity. The launch's data
 * Uri is copied, the first push payload that is a JSON object becomes launcherPushExtra, and the
 * launcher finishes. A launch that is not the task root finishes without starting anything. With
 * notifications off, a dialog sends the user to the app's notification settings for a result and
 * keeps asking until they are on. After that it shows a notice to restart the app.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.AppStart;
import app.flutter.main.MainActivity;

import com.mob.pushsdk.MobPushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * A payload that parses as a JSON object; it is also the expected extra.
     */
    private static final String TYPE = "{\"type\":\"order\",\"action\":\"open\"}";

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launchStartsMainWithDataAndFirstPayloadThatParses() {
        Uri link = Uri.parse("brinoria://open?module=goods&id=7");
        // The payloads are text that isn't JSON, an array, and then two objects; only TYPE, the
        // first object, is expected, so "[1]" is skipped even though it parses.
        Intent launch = launcherIntent().setData(link)
                .putExtra(MobPushUtils.EXTRA_PAYLOADS, new String[]{"not json", "[1]", TYPE, "{\"type\":\"later\"}"});
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // Idling lets any queued work of the launcher run before the started intent is read.
        AppStart.idle();

        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
        assertEquals(TYPE, started.getStringExtra("launcherPushExtra"));
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void noPayloadThatParsesGivesNoExtra() {
        Intent launch = launcherIntent().putExtra(MobPushUtils.EXTRA_PAYLOADS, new String[]{"plain text"});
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        AppStart.idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNull(started.getStringExtra("launcherPushExtra"));
        // With no data on the launch intent, the started intent has none either.
        assertNull(started.getData());
    }

    @Test
    public void repeatLaunchFromHomeScreenFinishesAtOnce() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent());
        // Set before setup so that onCreate already sees an instance that is not the task's root.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        launcher.setup();
        AppStart.idle();

        assertTrue(launcher.get().isFinishing());
        // Nothing was started, so the repeat launch only closes itself.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void notificationsOffAsksUntilEnabledThenAsksToRestart() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turned off before the launcher is built, so the prompt appears during setup.
        shadowOf(notifications).setNotificationsEnabled(false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();
        ShadowActivity shadow = shadowOf(launcher);

        // off, back from settings still off: asked again
        for (int round = 0; round < 2; round++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("请开启应用通知权限以保证消息能及时到达。", shadowOf(dialog).getMessage());
            assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
            assertEquals(12, settings.requestCode);
            if (round == 1) shadowOf(notifications).setNotificationsEnabled(true);
            // Delivering the settings result is what makes the launcher check the notification
            // state again.
            shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        }

        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("启用应用通知权限后需要关闭App后再重新打开。", shadowOf(restart).getMessage());
        assertEquals("确定", restart.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Even after idling, the notice is still shown and the launcher has not finished; clicking
        // the button is left untested.
        AppStart.idle();
        assertTrue(restart.isShowing());
        assertFalse(launcher.isFinishing());
    }
}
