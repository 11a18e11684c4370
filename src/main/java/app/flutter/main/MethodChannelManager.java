/*
 * Lazily created process-wide holder for the current Flutter channel. A runnable given to
 * setTaskRunnable runs once, synchronously, on the next setMethodChannel call with a non-null
 * channel, and is then dropped.
 */
package app.flutter.main;

import io.flutter.plugin.common.MethodChannel;

/**
 * methodChannel 方法通道管理类
 */
public class MethodChannelManager {
    private static MethodChannelManager manager;
    private MethodChannel methodChannel;
    private Runnable taskRunnable; //通过路由跳转相关的runnable

    public static MethodChannelManager get() {
        if (manager == null) {
            manager = new MethodChannelManager();
        }
        return manager;
    }

    public MethodChannel getMethodChannel() {
        return methodChannel;
    }

    public void setMethodChannel(MethodChannel methodChannel) {
        this.methodChannel = methodChannel;

        // Passing null, as onDestroy does, keeps any pending runnable for the next channel.
        if (methodChannel != null) {
            if (taskRunnable != null) {
                taskRunnable.run();
                taskRunnable = null;
            }
        }
    }

    public void setTaskRunnable(Runnable taskRunnable) {
        this.taskRunnable = taskRunnable;
    }

    private MethodChannelManager() {
    }
}
