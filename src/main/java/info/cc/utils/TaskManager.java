/*
 * Runs Runnables either on one background thread or on the main thread through a lazily created
 * shared instance. init must be called before back or main. back tasks run one at a time in
 * posting order because they share one looper.
 */
package info.cc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class TaskManager {
    private Handler workHandler;
    private Handler mainHandler;

    private static TaskManager instance;

    public static TaskManager get(){
        if(instance == null){
            instance = new TaskManager();
        }
        return instance;
    }

    public void init(Context context){
        // A second init while the worker exists is ignored, so only one background thread runs.
        if(workHandler != null){
            return;
        }
        HandlerThread workHandlerThread = new HandlerThread("TaskManager:workHandler");
        workHandlerThread.start();
        workHandler = new Handler(workHandlerThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Ends the worker thread once the tasks already posted have run; a later init starts a new one.
     */
    public void close(){
        workHandler.getLooper().quitSafely();
        workHandler = null;
    }

    public void back(Runnable r){
        workHandler.post(r);
    }

    public void main(Runnable r){
        mainHandler.post(r);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
