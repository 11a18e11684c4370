/*
 * Drives the app's update check end to end: before each test UpdateServer serves latest.json and
 * an APK from a temporary folder, WebApi.BASE points at it and stored state is cleared. Each test
 * then opens MainActivity under Robolectric and reads the shown dialogs, toasts and installer
 * intent to check the prompt, repeat checks on resume, the update call from Dart, error messages
 * and reuse of a recorded download.
 */
package other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import app.AppStart;
import app.flutter.main.MainActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final byte[] APK = "apk bytes".getBytes();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String apkUrl;

    @Before
    public void startServer() throws Exception {
        // The static field outlives a single test in one JVM, so it is cleared through reflection.
        Field last = UpdateAppUtils.class.getDeclaredField("instance"); // a new process: no check made yet
        last.setAccessible(true);
        last.set(null, null);
        // Download records live in the DownloadManager singleton and would otherwise carry over
        // between tests.
        DownloadManager.getInstance().deleteAll();
        AppStart.freshFileProviders();
        File latest = folder.newFile("latest.json");
        server = UpdateServer.start(0, latest);
        WebApi.BASE = "http://127.0.0.1:" + server.getAddress().getPort();
        apkUrl = WebApi.BASE + "/app-2.0.0.apk";
        // The tests treat 2.0.0 as an available update and 1.0.0 as up to date.
        latest("2.0.0");
        Files.write(folder.newFile("app-2.0.0.apk").toPath(), APK);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void latest(String ver) throws Exception {
        // The content text becomes the dialog message, as the first test checks.
        String json = "{\"ver\":\"" + ver + "\",\"url\":\"" + apkUrl + "\",\"content\":\"log " + ver + "\",\"softId\":\"1\"}";
        Files.write(new File(folder.getRoot(), "latest.json").toPath(), json.getBytes());
    }

    /**
     * Counts every dialog shown so far in the test, not only open ones, so shown(1) after a resume
     * proves no second prompt appeared.
     */
    private static boolean shown(int dialogs) throws Exception {
        return AppStart.waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs);
    }

    private static Intent installer() throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(AppStart.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }

    @Test
    public void resumeFindsNewVersionAndUpdateButtonDownloadsAndInstalls() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到 2.0.0 版本？", shadowOf(dialog).getTitle());
        assertEquals("log 2.0.0", shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The installer gets a content URI from the app's FileProvider for the APK saved in the
        // cache folder.
        assertEquals("content://com.brinoria.www.fileprovider/cache/app-2.0.0.apk", installer().getData().toString());
        assertArrayEquals(APK, Files.readAllBytes(new File(activity.getCacheDir(), "app-2.0.0.apk").toPath()));
    }

    @Test
    public void silentCheckRunsAtMostOnceInTenMinutesAndUpdateForcesIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shown(1));
        controller.pause().resume();
        // Gives a repeated check time to show a dialog before asserting that none appeared.
        Thread.sleep(300);
        assertTrue(shown(1));

        // The update call from Dart checks again regardless, showing a second dialog and a toast.
        controller.get().getFlutterView().callFromDart("call", "update", null);
        assertTrue(shown(2));
        assertTrue(ShadowToast.showedToast("正在检查更新…"));
    }

    @Test
    public void updatePromptsUpToDateAndNetworkErrorMessages() throws Exception {
        latest("1.0.0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getFlutterView().callFromDart("call", "update", null);
        assertTrue(AppStart.waitFor(() -> ShadowToast.showedToast("已是最新版本")));

        server.stop(0);
        activity.getFlutterView().callFromDart("call", "update", null);
        assertTrue(AppStart.waitFor(() -> ShadowToast.showedToast("网络异常，请稍后重试")));
        // Neither the up-to-date nor the failed check opened a dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void recordedDownloadIsReusedWhenFinishedAndRestartedAfterError() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File kept = new File(cache, "kept.apk");
        // An empty file: length 0 after install proves it was handed over as it is, not downloaded
        // again.
        assertTrue(kept.createNewFile());
        Progress record = new Progress();
        record.tag = apkUrl;
        record.url = apkUrl;
        record.filePath = kept.getAbsolutePath();
        record.status = Progress.FINISH;
        // The app finds this record by the APK URL as its tag.
        DownloadManager.getInstance().replace(record);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shown(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        installer();
        assertEquals(0, kept.length());

        // DownloadManager.get hands back this same object, so these changes are what the app sees
        // on the next click.
        record.status = Progress.ERROR;
        record.folder = cache + "/again";
        record.fileName = "app.apk";
        ShadowAlertDialog.getLatestAlertDialog().show();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        installer();
        assertEquals(Progress.FINISH, record.status);
        // The restarted download wrote the APK into the new folder and removed the old recorded
        // file.
        assertArrayEquals(APK, Files.readAllBytes(new File(record.folder, "app.apk").toPath()));
        assertTrue(!kept.exists());
    }
}
