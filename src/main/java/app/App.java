/*
 * Runs once when the process starts: it hands the application to the task runner, string cache,
 * OkGo client and toast helper, and gives the status-bar helper the system display metrics.
 */
package app;

import android.app.Application;
import android.content.res.Resources;

import com.lzy.okgo.OkGo;

import info.cc.utils.ImmersiveStatusBarUtil;
import info.cc.utils.TaskManager;
import info.cc.utils.cache.StringCacheManager;
import info.cc.view.SimpleToast;

/**
 * 应用启动：初始化各工具
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        TaskManager.get().init(this);
        StringCacheManager.get().init(this);
        OkGo.getInstance().init(this);
        SimpleToast.get().init(this);
        ImmersiveStatusBarUtil.Init(Resources.getSystem().getDisplayMetrics());
    }
}
