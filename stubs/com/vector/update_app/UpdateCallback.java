// Stand-in for the update-app library's check callback.
package com.vector.update_app;

public abstract class UpdateCallback {
    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected abstract void onBefore();

    protected abstract void onAfter();

    protected abstract void noNewApp(String error);
}
