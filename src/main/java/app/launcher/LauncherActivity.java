/*
 * Launch screen that works through a queue of check steps one at a time; each step either calls
 * checkRun to advance or ends the flow with a dialog. When the queue is empty, init reads the push
 * payload and starts MainActivity with the launch URI and the chosen extra, then finishes. The
 * only step queued is the notification-permission check. A second launcher opened over a running
 * task finishes at once.
 */
package app.launcher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import app.flutter.main.MainActivity;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPushUtils;

import info.cc.utils.ActivityUtils;
import info.cc.utils.DebugLog;
import info.cc.utils.PermissionUtils;
import info.cc.utils.TaskManager;
import info.cc.view.SimpleToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import other.DialogUtils;
import other.DpManager;

/**
 * 启动页 Activity
 */
public class LauncherActivity extends FragmentActivity {
    private String tag = this.getClass().getSimpleName();
    private Handler handler;
    /**
     * At most one check dialog is kept; each step dismisses the previous one before showing
     * another, and onDestroy dismisses it so the window is not leaked.
     */
    private Dialog checkRunDialog;

    /**
     * Steps are taken from the front; a step re-inserts itself at index 0 so that it runs again
     * after the settings screen returns.
     */
    private List<Runnable> runnableList = new ArrayList<>();
    private PermissionUtils permissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.v(tag, "onCreate");
        DpManager.get().resume(this);

        super.onCreate(savedInstanceState);

        boolean isRepeatOpen = new ActivityUtils().isRepeatOpenAppLauncher(this);
        if (isRepeatOpen) { //重复打开了启动页
            DebugLog.v(tag, "重复打开了启动页");
            // This returns before handler is created, which is why onDestroy null-checks it.
            finish();
            return;
        }

        handler = new Handler();

        // The queue must be filled before checkRun, or init would run immediately.
        initCheckRunList();
        checkRun();
    }

    // 请求权限结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean flag = permissionUtils.check(grantResults);
        if (flag) {
            checkRun();
        } else {
            SimpleToast.get().show("申请权限被拒绝，请到系统设置里授予权限");
            finish();
        }
    }

    // checkRunnable 集合
    private void initCheckRunList() {
        //检测应用通知权限设置状态
        runnableList.add(new Runnable() {
            // Set only after the settings screen launched, so the step can tell "enabled from the
            // start" apart from "just enabled in settings".
            boolean isToUpdateNotifySetting = false;

            @Override
            public void run() {
                boolean areNotificationsEnabled = NotificationManagerCompat.from(LauncherActivity.this).areNotificationsEnabled();
                // Trace: notifications are off, the user taps the button, settings opens and the
                // flag becomes true; the user enables them, result code 12 calls checkRun, and
                // this step runs again with both true, so the restart dialog shows and
                // MainActivity is never started from this launch.
                if (areNotificationsEnabled && isToUpdateNotifySetting) {
                    if (checkRunDialog != null) {
                        checkRunDialog.dismiss();
                    }
                    checkRunDialog = DialogUtils.showConfirm(LauncherActivity.this, "启用应用通知权限后需要关闭App后再重新打开。", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    return;
                }
                // Already enabled without a visit to settings, so the next step runs.
                if (areNotificationsEnabled) {
                    checkRun();
                    return;
                }
                if (checkRunDialog != null) {
                    checkRunDialog.dismiss();
                }
                // Kept so that the click handler can put this same step back in the queue.
                final Runnable runnable = this;
                checkRunDialog = DialogUtils.showConfirm(LauncherActivity.this, "请开启应用通知权限以保证消息能及时到达。", "去设置", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 从设置页返回后再次检测
                        runnableList.add(0, runnable);

                        Intent intent = new Intent();
                        // From O onward the public EXTRA_APP_PACKAGE extra is used; from LOLLIPOP
                        // up to O the "app_package" and "app_uid" extras are used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                        }
                        // If no activity accepts the intent, the exception is caught and checkRun
                        // runs the queue, which now starts with this same step.
                        try {
                            startActivityForResult(intent, 12);
                            isToUpdateNotifySetting = true;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            checkRun();
                        }
                    }
                });
            }
        });
    }

    // 申请权限页面返回执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12 matches the request code used to open notification settings.
        if (requestCode == 12) {
            checkRun();
        }
    }

    // 检查执行
    private void checkRun() {
        // Each call removes and runs one step, so every step must call checkRun again or end the
        // flow, or the launcher stays on screen.
        if (runnableList.size() > 0) {
            runnableList.remove(0).run();
        } else {
            init();
        }
    }

    // 初始化
    private void init() {
        TaskManager.get().back(new Runnable() {
            @Override
            public void run() {
                //解析MobPush推送内容，获取插件跳转的数据
                JSONArray schemePlugIn = MobPushUtils.parseSchemePluginPushIntent(LauncherActivity.this.getIntent());
                DebugLog.v(tag, "MobPush Launcher parseSchemePluginPushIntent = " + schemePlugIn.toString());
                String extra = null;

                // 取第一个能解析为 Type 的内容
                Gson gson = new Gson();
                // Keeps the first array element that Gson parses as Type without throwing; a
                // payload of ["[1]", "{\"type\":\"a\"}"] picks the second, and extra stays null if
                // every element fails. The raw string is forwarded, not the parsed object.
                for (int i = 0; i < schemePlugIn.length(); i++) {
                    try {
                        extra = schemePlugIn.getString(i);
                        gson.fromJson(extra, Type.class);
                        break;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        extra = null;
                    }
                }

                DebugLog.v(tag, "MobPush Launcher extra = " + extra);

                // A final copy is needed because the anonymous Runnable captures it.
                final String launcherPushExtra = extra;
                TaskManager.get().main(new Runnable() {
                    @Override
                    public void run() {
                        toMain(launcherPushExtra);
                        // The launcher finishes after starting MainActivity, so it leaves the back
                        // stack.
                        finish();
                    }
                });
            }
        });
    }

    // 跳转到 Flutter 页面
    private void toMain(String extra) {
        Intent intent = new Intent(this, MainActivity.class);
        // The deep-link URI is passed on so that MainActivity can read its module and id
        // parameters.
        intent.setData(getIntent().getData());
        DebugLog.v(tag, "intent data = " + (getIntent().getData() != null ? getIntent().getData().toString() : "null"));
        // extra may be null; MainActivity sends the push call only when it is non-null.
        intent.putExtra("launcherPushExtra", extra);
        startActivity(intent);
        // Zero animations make the switch to the Flutter screen happen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DebugLog.v(tag, "onDestroy");
        DpManager.get().set(this);

        //防止窗体泄露
        if (checkRunDialog != null) {
            checkRunDialog.dismiss();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
