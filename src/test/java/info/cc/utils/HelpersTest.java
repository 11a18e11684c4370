/*
 * Tests the app's helpers and the image picker's helpers of the same names side by side, along
 * with DpManager, permissions, full screen and TaskManager. setUp clears FileProvider's cached
 * roots before building an activity, so content Uris resolve into this test's cache directory.
 * file and read write and read small text files in that directory. Many results come from work on
 * TaskManager's worker and the main looper, so the tests call AppStart.idle or AppStart.waitFor
 * before asserting.
 */
package info.cc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.AppStart;

import com.brinoria.www.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import other.DpManager;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Activity activity;
    private File cache;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the providers pick up this activity's cache
        // directory and not one from an earlier test.
        AppStart.freshFileProviders();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cache = activity.getCacheDir();
    }

    private File file(String name, String text) throws Exception {
        File file = new File(cache, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileUtilsCopyThroughTheirProvidersAndKeepTheirRules() throws Exception {
        FileUtils own = new FileUtils();
        com.lzy.imagepicker.FileUtils picker = new com.lzy.imagepicker.FileUtils();
        File a = file("a.bin", "aaa"), b = file("b.bin", "bbb");
        // Each provider authority maps the cache folder to a /cache/ path, so a.bin in it becomes
        // .../cache/a.bin.
        Uri ownUri = own.getFileProvider(activity, a), pickerUri = picker.getFileProvider(activity, b);
        assertEquals("content://com.brinoria.www.fileprovider/cache/a.bin", ownUri.toString());
        assertEquals("content://com.brinoria.www.provider/cache/b.bin", pickerUri.toString());
        // copy(context, Uri, path) reads through the provider into a new file; copy(context, path,
        // Uri) below writes a file's bytes into the provider's file and overwrites a.bin and
        // b.bin.
        own.copy(activity, ownUri, cache + "/a2");
        picker.copy(activity, pickerUri, cache + "/b2");
        assertEquals("aaa", read(new File(cache, "a2")));
        assertEquals("bbb", read(new File(cache, "b2")));
        own.copy(activity, file("c", "ccc").getPath(), ownUri);
        picker.copy(activity, file("d", "ddd").getPath(), pickerUri);
        assertEquals("ccc", read(a));
        assertEquals("ddd", read(b));

        // The format is the text after the last dot, so "x.tar.gz" gives "gz", and a name with no
        // dot gives the whole name.
        assertEquals("gz", own.getFileFormat(new File("x.tar.gz")));
        assertEquals("plain", picker.getFileFormat(new File("plain")));
        // The app's cache path uses the internal cache directory and the picker's uses the
        // external one; the app's new-file path also uses the external one.
        assertEquals(cache + File.separator + "n", own.getCacheFilePath(activity, "n"));
        assertEquals(activity.getExternalCacheDir() + File.separator + "n", picker.getCacheFilePath(activity, "n"));
        assertEquals(activity.getExternalCacheDir() + File.separator + "n", own.getNewFilePath(activity, "n"));

        File ownDir = new File(cache, "own"), pickerDir = new File(cache, "picker");
        for (File dir : new File[]{ownDir, pickerDir}) {
            // A nested folder holding a file shows that delete removes the contents and the folder
            // itself.
            assertTrue(new File(dir, "sub").mkdirs());
            Files.write(new File(dir, "sub/f").toPath(), new byte[1]);
        }
        own.delete(ownDir);
        picker.delete(pickerDir);
        assertFalse(ownDir.exists() || pickerDir.exists());
    }

    @Test
    public void fileUtilsRegisterMediaWithTheMediaStore() {
        // the host's media store refuses _data as Android 10+ does; rows are recorded as sent
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        assertNotNull(new FileUtils().createNewImagePath(activity));
        assertNotNull(new com.lzy.imagepicker.FileUtils().addNewPhotoToSystem(activity, "png", "/p.png"));
        assertNotNull(new FileUtils().addNewVideoToSystem(activity, "mp4", "/v.mp4"));
        // The first insert is left unchecked; the second is the picker's photo row and the third
        // the app's video row, recorded with the values as sent.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(1).getUri());
        assertEquals("/p.png", inserts.get(1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts.get(2).getUri());
        assertEquals("video/mp4", inserts.get(2).getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
    }

    @Test
    public void imageLoadingShowsPlaceholderAndLoadsResourcesAndBitmaps() throws Exception {
        File png = new File(cache, "p.png");
        try (InputStream in = activity.getResources().openRawResource(R.drawable.image_place)) {
            Files.copy(in, png.toPath());
        }
        ImageView own = new ImageView(activity), picker = new ImageView(activity);
        own.setLayoutParams(new FrameLayout.LayoutParams(40, 30));
        picker.setLayoutParams(new FrameLayout.LayoutParams(40, 30));
        // Both files are missing, so each loader shows its own module's placeholder; the two are
        // told apart by resource id.
        ImageViewLoadUtils.imageLoad(activity, new File(cache, "missing.png"), own, 40, 30);
        com.lzy.imagepicker.ImageViewLoadUtils.imageLoad(new File(cache, "missing.png"), picker, true);
        assertTrue(AppStart.waitFor(() -> own.getDrawable() != null && picker.getDrawable() != null));
        assertEquals(com.cc.utils.R.drawable.image_place, shadowOf(own.getDrawable()).getCreatedFromResId());
        assertEquals(com.lzy.imagepicker.R.drawable.image_place, shadowOf(picker.getDrawable()).getCreatedFromResId());

        // A numeric string is loaded as that resource id.
        ImageViewLoadUtils.imageLoadIfCanInt(String.valueOf(R.drawable.image_place), own);
        assertTrue(AppStart.waitFor(() -> own.getDrawable() instanceof GlideDrawable)); // cache skipped, no placeholder to fade from

        final List<Object> got = new ArrayList<>();
        // Three callbacks are expected: the app's bitmap of png at 8 × 8, a null from one of the
        // loaders, and "finished" once the picker has put png into its view.
        ImageViewLoadUtils.getBitmap(activity, 8, 8, png, got::add);
        com.lzy.imagepicker.ImageViewLoadUtils.getBitmap(activity, 8, 8, "/missing.png", got::add);
        com.lzy.imagepicker.ImageViewLoadUtils.imageLoad(picker, png, () -> got.add("finished"));
        assertTrue(AppStart.waitFor(() -> got.size() == 3));
        assertTrue(got.contains(null) && got.contains("finished"));
        for (Object bitmap : got) if (bitmap instanceof Bitmap) assertEquals(8, ((Bitmap) bitmap).getWidth()); // 16 px, override 8

        // Called on the main thread, the app's synchronous getBitmap gives null; the picker's
        // version, run on the worker below, gives a bitmap.
        assertNull(ImageViewLoadUtils.getBitmap(activity, png, 8, 8));
        TaskManager.get().back(() -> got.add(com.lzy.imagepicker.ImageViewLoadUtils.getBitmap(activity, png, 8, 8)));
        assertTrue(AppStart.waitFor(() -> got.size() == 4));
        assertTrue(got.get(3) instanceof Bitmap);
        ImageViewLoadUtils.getBitmap(own, png, got::add); // not laid out: the bitmap keeps its 16 px
        com.lzy.imagepicker.ImageViewLoadUtils.getBitmap(picker, png, got::add);
        assertTrue(AppStart.waitFor(() -> got.size() == 6));
        assertEquals(16, ((Bitmap) got.get(5)).getWidth());
    }

    @Test
    public void immersiveStatusBarPadsTitleAndPicksIconColour() {
        FrameLayout title = new FrameLayout(activity);
        title.setId(7);
        title.setBackgroundColor(Color.WHITE);
        activity.setContentView(title);
        View decor = activity.getWindow().getDecorView();
        // A copy of the metrics with doubled density is given to Init; the app's helper then
        // reports twice the picker's height, which shows it takes the height from these metrics.
        DisplayMetrics doubled = new DisplayMetrics();
        doubled.setTo(activity.getResources().getDisplayMetrics());
        doubled.density *= 2;
        ImmersiveStatusBarUtil.Init(doubled);
        ImmersiveStatusBarUtil own = new ImmersiveStatusBarUtil();
        com.lzy.imagepicker.ImmersiveStatusBarUtil picker = new com.lzy.imagepicker.ImmersiveStatusBarUtil();
        int height = picker.getStatusBarHeight(activity);
        assertTrue(height > 0);
        assertEquals(2 * height, own.getStatusBarHeight(activity));

        // With a white title, the top padding becomes the bar height, the bar is transparent and
        // drawn by the window, and the light-status-bar flag is set.
        own.immersiveStatusBar(activity, 7);
        assertEquals(2 * height, title.getPaddingTop());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        title.setBackgroundColor(Color.rgb(0, 255, 0));
        // The padding is replaced, not added to: it goes from 2h to h, and the pure green title
        // leaves the light-status-bar flag cleared.
        picker.immersiveStatusBar(activity, 7);
        assertEquals(height, title.getPaddingTop());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // true sets the light-navigation-bar flag and false clears it.
        own.setNavigationIconColor(activity, true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
        picker.setNavigationIconColor(activity, false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Test
    public void dpManagerAdaptsTo360DpWideAndResumesSystemDensity() {
        DisplayMetrics own = activity.getResources().getDisplayMetrics(), app = activity.getApplication().getResources().getDisplayMetrics();
        float system = own.density;
        // The system and app metrics start out equal here, so afterwards density = widthPixels /
        // 360, scaledDensity equals density (font scale 1) and densityDpi = (int) (160 × density).
        DpManager.get().set(activity);
        for (DisplayMetrics m : new DisplayMetrics[]{own, app}) {
            assertEquals(m.widthPixels / 360f, m.density, 0.001);
            assertEquals(m.density, m.scaledDensity, 0.001);
            assertEquals((int) (160 * m.density), m.densityDpi);
        }
        // resume writes the system density back to both objects.
        DpManager.get().resume(activity);
        assertEquals(system, own.density, 0);
        assertEquals(system, app.density, 0);
    }

    @Test
    public void permissionsActivityAndTasks() throws Exception {
        String[] camera = {Manifest.permission.CAMERA};
        PermissionUtils permissions = new PermissionUtils();
        // The permission is not granted, so checkAndRequest asks with request code 3 and returns
        // false.
        assertFalse(permissions.checkAndRequest(activity, camera, 3));
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A single denied result fails the whole array.
        assertFalse(permissions.check(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // A missing permission here means a toast and a finishing activity.
        assertFalse(permissions.checkAndPrompt(activity, camera));
        assertEquals("请授予相关权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(permissions.check(activity, camera));

        ActivityUtils activityUtils = new ActivityUtils();
        // Full screen sets both FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, and exitFullScreen
        // clears both.
        activityUtils.inFullScreen(activity);
        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        assertEquals(full, activity.getWindow().getAttributes().flags & full);
        activityUtils.exitFullScreen(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & full);

        final List<String> ran = new ArrayList<>();
        for (final String name : new String[]{"1", "2"}) {
            // Background tasks run in queue order off the main thread; the main task runs on the
            // main looper after them, because each idle round drains the worker first.
            TaskManager.get().back(() -> ran.add(name + (Looper.myLooper() == Looper.getMainLooper())));
        }
        TaskManager.get().main(() -> ran.add("main" + (Looper.myLooper() == Looper.getMainLooper())));
        AppStart.idle();
        assertEquals("[1false, 2false, main" + true + "]", ran.toString());

        final Thread[] workers = new Thread[2];
        TaskManager.get().back(() -> workers[0] = Thread.currentThread());
        AppStart.idle();
        // close stops the worker thread, and init starts a new one, so tasks queued after it run
        // on a different thread that is alive.
        TaskManager.get().close();
        workers[0].join(5000);
        assertFalse(workers[0].isAlive());
        TaskManager.get().init(activity);
        TaskManager.get().back(() -> workers[1] = Thread.currentThread());
        AppStart.idle();
        assertTrue(workers[1].isAlive() && workers[1] != workers[0]);
    }
}
