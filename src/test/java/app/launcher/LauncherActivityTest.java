package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.AppStart;
import app.flutter.main.MainActivity;

import com.mob.pushsdk.MobPushUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String TYPE = "{\"type\":\"order\",\"action\":\"open\"}";

    @Test
    public void launchStartsMainWithDataAndFirstPayloadThatParses() {
        Uri link = Uri.parse("brinoria://open?module=goods&id=7");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setData(link)
                .putExtra(MobPushUtils.EXTRA_PAYLOADS, new String[]{"not json", "[1]", TYPE, "{\"type\":\"later\"}"});
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        AppStart.idle();

        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
        assertEquals(TYPE, started.getStringExtra("launcherPushExtra"));
        assertTrue(launcher.get().isFinishing());
    }
}
