/*
 * Hosts the Flutter UI: it registers plugins, opens the "call" method channel and publishes it
 * through MethodChannelManager so that other code can reach Dart. Calls from Dart are handled in
 * one switch: base URL, token, keyboard, backgrounding, update check, the init-finished signal and
 * reopening this activity. Deep-link and push data from onCreate or onNewIntent is wrapped in a
 * Runnable. That Runnable runs at once only after Dart has sent "initFinish"; until then it is
 * held in taskRunnable and run when that call arrives on the UI thread. onDestroy clears the
 * shared channel.
 */
package app.flutter.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flutter.rich_text_editor.RichTextEditorPlugin;

import info.cc.utils.DebugLog;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import other.DpManager;
import other.OkGoUtils;
import other.UpdateAppManager;
import other.WebApi;

/**
 * flutter 主 Activity
 */
public class MainActivity extends FlutterActivity {
    private String tag = this.getClass().getSimpleName();
    /**
     * Holds intent work until Dart reports init. Each handlerIntent call overwrites it, so if two
     * intents arrive before init, only the newer one is delivered.
     */
    private Runnable taskRunnable; //通过路由跳转相关的runnable
    /**
     * Set to true only on the UI thread by the "initFinish" handler and never set back to false
     * here.
     */
    private boolean isInitFinish = false;

    /**
     * 处理传递过来的意图
     *
     * @param intent Intent
     */
    private void handlerIntent(Intent intent) {
        // The Runnable captures the intent and reads its data only when it runs, possibly long
        // after handlerIntent returns.
        taskRunnable = new Runnable() {
            @Override
            public void run() {
                Uri data = intent.getData();
                if (data != null) {
                    String module = data.getQueryParameter("module");
                    if (module != null) {
                        // id stays 0 when "id" is missing or not an integer, because parseInt
                        // throws and the exception is swallowed; "?module=news&id=abc" sends
                        // ("news", 0).
                        int id = 0;
                        try {
                            id = Integer.parseInt(data.getQueryParameter("id"));
                        } catch (Throwable e) {
                        }
                        // The channel is looked up at run time; after onDestroy it is null and the
                        // call is silently dropped.
                        MethodChannel methodChannel = MethodChannelManager.get().getMethodChannel();
                        if (methodChannel != null) {
                            // The module query value becomes the Dart method name and id its
                            // argument, so the Dart side must handle every module name links can
                            // carry.
                            methodChannel.invokeMethod(module, id);
                            DebugLog.v(tag, "methodChannel open module = " + module + ", id = " + id);
                        }
                    }
                }

                // The push extra is checked independently of the URI, so one intent can trigger
                // both calls, URI first.
                String extra = intent.getStringExtra("launcherPushExtra");
                if (extra != null) {
                    MethodChannel methodChannel = MethodChannelManager.get().getMethodChannel();
                    if (methodChannel != null) {
                        methodChannel.invokeMethod("onClickNotify", extra);
                    }
                }
            }
        };

        if (isInitFinish) {
            taskRunnable.run();
            taskRunnable = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        DebugLog.v(tag, "onNewIntent");
        // An existing instance receiving a new intent goes through the same deferred path; without
        // this, the new link or push data would be ignored.
        handlerIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.v(tag, "onCreate");
        DpManager.get().set(this);

        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);

        // The channel name "call" must match the name used on the Dart side.
        MethodChannel methodChannel = new MethodChannel(getFlutterView(), "call");
        // The channel is published before its handler is set; setMethodChannel may synchronously
        // run a runnable already queued in the manager.
        MethodChannelManager.get().setMethodChannel(methodChannel);
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                String method = methodCall.method;
                if (method == null) {
                    return;
                }

                // Calls arriving after the activity is destroyed are dropped, so they cannot touch
                // a dead window.
                if (MainActivity.this.isDestroyed()) {
                    return;
                }

                switch (method) {
                    case "setBaseUrl":
                        // Null arguments reset WebApi.BASE to null, whereas setToKen falls back to
                        // an empty string.
                        WebApi.BASE = methodCall.arguments != null ? methodCall.arguments.toString() : null;
                        break;
                    case "setToKen":
                        String toKen = methodCall.arguments != null ? methodCall.arguments.toString() : "";
                        OkGoUtils.setToKen(toKen);
                        break;
                    case "closeKeyboard":
                        InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                        // peekDecorView returns null before the window has a decor view, in which
                        // case nothing is hidden.
                        View view = MainActivity.this.getWindow().peekDecorView();
                        if (view != null && imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                    case "toBackRun":
                        MainActivity.this.moveTaskToBack(true);
                        break;
                    case "update":
                        UpdateAppManager.get().checkUpdate(MainActivity.this, true, true);
                        break;
                    case "initFinish":
                        // Posted to the UI thread so that the flag and taskRunnable are changed on
                        // the same thread where onCreate and onNewIntent call handlerIntent.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isInitFinish = true;
                                if (taskRunnable != null) {
                                    taskRunnable.run();
                                    taskRunnable = null;
                                }
                            }
                        });
                        break;
                    case "openHost":
                        // Starts this activity with no data or extras, so handlerIntent finds
                        // nothing to send for it.
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Runs after the channel exists; on a first launch isInitFinish is still false, so the
        // launch intent waits for "initFinish".
        handlerIntent(getIntent());
    }

    @Override
    protected void onResume() {
        DebugLog.v(tag, "onResume");
        DpManager.get().set(this);

        super.onResume();

        // 检查应用升级项目
        UpdateAppManager.get().checkUpdate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpManager.get().set(this);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        DebugLog.v(tag, "onDestroy");
        DpManager.get().set(this);

        super.onDestroy();
        // Cleared after super.onDestroy, so later intent runnables or other users of the manager
        // find null and skip their calls.
        MethodChannelManager.get().setMethodChannel(null);
    }

    /**
     * 在这里处理富文本选择文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded, whatever the request code, but only when the plugin
        // singleton exists.
        RichTextEditorPlugin plugin = RichTextEditorPlugin.get();
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
