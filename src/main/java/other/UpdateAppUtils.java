/*
 * Runs app-update checks through the update_app library, gives it a transport built on OkGo and an
 * Http helper, and limits how often checks run. updateApp stores the Application and builds an
 * UpdateAppManager wired to the shared OkGoUpdateHttpUtil. The transport rebuilds the request JSON
 * into an UpdateRequest, posts it, and returns the UpdateResult as JSON to the caller's
 * InitUpdateAppBean for parsing. download, the HttpManager download hook, resumes or recreates an
 * OkDownload task keyed by URL. One shared instance holds the Gson, transport, last check time and
 * open dialog, and getString only yields text after updateApp has stored the Application.
 */
package other;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.google.gson.Gson;
import com.brinoria.www.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import info.cc.utils.BaseResult;
import info.cc.utils.DebugLog;
import info.cc.utils.Http;
import info.cc.utils.TaskManager;
import info.cc.view.SimpleToast;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UpdateAppUtils {
    /**
     * Created lazily in get(); every caller shares this object, so the throttle time and the open
     * dialog are global.
     */
    private static UpdateAppUtils instance;
    /**
     * Null until the first updateApp call, which getString depends on.
     */
    private Application application;
    /**
     * Dialog from the last hasNewApp, dismissed before a new one is shown so update prompts don't
     * stack.
     */
    private Dialog dialog = null;
    private Gson gson;
    private OkGoUpdateHttpUtil httpUtils;
    /**
     * Starts at 0, so the first non-forced check is never throttled.
     */
    private long lastCheckUpdateTime; //上次检查更新时间

    private UpdateAppUtils() {
        gson = new Gson();
        httpUtils = new OkGoUpdateHttpUtil();
    }

    public static UpdateAppUtils get() {
        if (instance == null) instance = new UpdateAppUtils();
        return instance;
    }

    /**
     * Returns null until updateApp has stored the Application, so error callbacks fired before
     * then pass null text.
     */
    private String getString(int rid) {
        if (application != null) return application.getResources().getString(rid);
        else return null;
    }

    /**
     * Any parse error is swallowed and yields null, which asyncPost takes as a signal to send
     * nothing.
     */
    public <T> T jsonToObject(String msg, Class<T> cls) {
        try {
            return gson.fromJson(msg, cls);
        } catch (Throwable e) {
        }
        return null;
    }


    public Gson getGson() {
        return gson;
    }

    /**
     * Transport the update library calls for GET, POST and file download; it uses the outer gson,
     * getString and jsonToObject.
     */
    class OkGoUpdateHttpUtil implements HttpManager {
        private String tag = OkGoUpdateHttpUtil.class.getSimpleName();

        public OkGoUpdateHttpUtil() {
        }

        /**
         * 异步GET请求
         *
         * @param url      请求URl
         * @param params   请求参数
         * @param callBack 请求返回数据回调
         */
        @Override
        public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
            ((GetRequest) OkGo.get(url).params(params)).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    callBack.onResponse(response.body());
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Reports the localized net_error text rather than any detail from the
                    // response.
                    callBack.onError(UpdateAppUtils.this.getString(R.string.net_error));
                }
            });
        }

        /**
         * 异步POST请求
         *
         * @param url      请求URl
         * @param params   请求参数
         * @param json     请求内容
         * @param callBack 请求返回数据回调
         */
        @Override
        public void asyncPost(String url, Map<String, String> params, String json, final Callback callBack) {

            // The request body arrives as JSON and is rebuilt into an UpdateRequest so Http can
            // post it; if parsing fails, nothing is sent and callBack gets neither a response nor
            // an error.
            final UpdateRequest request = jsonToObject(json, UpdateRequest.class);
            if (request == null) return;
            new Http().post(url, request, UpdateResult.class, new Http.OnHttpRequestListener<UpdateResult, BaseResult>() {
                @Override
                public void onHttpRequestResult(String requestUrl, UpdateResult updateResult) {
                    // Re-serialized with the same Gson so parseJson in updateApp, and in turn
                    // InitUpdateAppBean, receives the result as a JSON string.
                    callBack.onResponse(UpdateAppUtils.this.gson.toJson(updateResult));
                }

                @Override
                public boolean onHttpRequestResultError(String requestUrl, BaseResult errorResult) {
                    callBack.onError(errorResult.getMsg());
                    return true;
                }
            });
        }

        /**
         * 下载
         *
         * @param url      下载链接
         * @param path     存储路径
         * @param fileName 文件名称
         * @param callback 下载回调
         */
        @Override
        public void download(final String url, final String path, final String fileName, final FileCallback callback) {
            // A new listener per call, tagged with the URL, forwards OkDownload events to the
            // library's FileCallback; onRemove only logs.
            DownloadListener downloadListener = new DownloadListener(url) {
                @Override
                public void onStart(Progress progress) {
                    DebugLog.v(OkGoUpdateHttpUtil.this.tag, "onStart()");
                    callback.onBefore();
                }

                @Override
                public void onProgress(Progress progress) {
                    DebugLog.v(OkGoUpdateHttpUtil.this.tag, "onProgress() " + progress.fraction + ", " + progress.totalSize);
                    callback.onProgress(progress.fraction, progress.totalSize);
                }

                @Override
                public void onError(Progress progress) {
                    DebugLog.v(OkGoUpdateHttpUtil.this.tag, "onError()");
                    callback.onError(UpdateAppUtils.this.getString(R.string.net_error));
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    DebugLog.v(OkGoUpdateHttpUtil.this.tag, "onFinish()");
                    callback.onResponse(file);
                }

                @Override
                public void onRemove(Progress progress) {
                    DebugLog.v(OkGoUpdateHttpUtil.this.tag, "onRemove()");
                }
            };
            DebugLog.v(tag, "准备开始下载 tag=" + url);
            // Database lookups run on a background thread via TaskManager; the task is started
            // afterwards on the main thread.
            TaskManager.get().back(new Runnable() {
                @Override
                public void run() {
                    //取出所有数据库记录
                    List<Progress> allLi = DownloadManager.getInstance().getAll();
                    DebugLog.v(tag, "数据库记录总数：" + allLi.size());
                    final Progress progress = DownloadManager.getInstance().get(url);
                    DownloadTask downloadTaskTemp;
                    // No saved record for this URL: every stored download record is deleted so
                    // only the new task remains, then a fresh task is saved with the given folder
                    // and file name; otherwise the saved task is restored with its progress.
                    if (progress == null) {
                        DebugLog.v(tag, "任务为空");
                        DownloadManager.getInstance().deleteAll();
                        DebugLog.v(tag, "清空数据库");
                        allLi = DownloadManager.getInstance().getAll();
                        DebugLog.v(tag, "清空后的数据库记录总数：" + allLi.size());

                        GetRequest<File> request = OkGo.get(url);
                        DebugLog.v(tag, "保存新任务");
                        downloadTaskTemp = OkDownload.request(url, request)
                                .register(downloadListener)
                                .folder(path)
                                .fileName(fileName)
                                .save();
                    } else {
                        //发现任务，恢复状态
                        downloadTaskTemp = OkDownload.restore(progress)
                                .register(downloadListener);
                        DebugLog.v(tag, "使用记录里的任务");
                    }
                    // Copied into a final local so the main-thread Runnable can capture it.
                    final DownloadTask downloadTask = downloadTaskTemp;
                    TaskManager.get().main(new Runnable() {
                        @Override
                        public void run() {
                            // Chooses by saved status: a task never run, paused or queued is
                            // started, and a failed one restarts from scratch; any status not
                            // listed, such as one already loading, gets no call here.
                            switch (downloadTask.progress.status) {
                                case Progress.NONE:
                                case Progress.PAUSE:
                                case Progress.WAITING:
                                    downloadTask.start();
                                    DebugLog.v(tag, "NONE WAITING PAUSE 开始下载");
                                    break;
                                case Progress.ERROR:
                                    downloadTask.restart();
                                    DebugLog.v(tag, "ERROR 重新下载");
                                    break;
                                case Progress.FINISH:
                                    // A finished record counts only if its file is still on disk,
                                    // and then the file is delivered at once with no download; if
                                    // the path is missing or the file was deleted, the download
                                    // restarts.
                                    if ((downloadTask.progress.filePath != null) && (new File(downloadTask.progress.filePath).exists())) {
                                        callback.onResponse(new File(downloadTask.progress.filePath));
                                        DebugLog.v(tag, "下载成功");
                                    } else {
                                        downloadTask.restart();
                                        DebugLog.v(tag, "FINISH 重新下载");
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }

        /**
         * 取消下载
         */
        @Override
        public void cancelDownload() {
        }
    }

    /**
     * In milliseconds, ten minutes: after a check at time T, a non-forced call at T+300000 returns
     * early, while one at T+600000 proceeds because 600000 is not below the limit.
     */
    private long maxRefreshInterval = 600000L;//检查更新的间隔时间

    /**
     * 检查应用更新
     *
     * @param activity          当前Activity
     * @param url               更新地址
     * @param upString          请求内容
     * @param isShowPrompt      是否提示检查结果
     * @param forceCheck        是否忽略检查间隔
     * @param initUpdateAppBean 解析返回数据
     */
    public void updateApp(Activity activity, String url, String upString, final boolean isShowPrompt, boolean forceCheck,
                          final InitUpdateAppBean initUpdateAppBean) {
        if (application == null) application = activity.getApplication();
        if (!forceCheck && System.currentTimeMillis() - lastCheckUpdateTime < maxRefreshInterval) return;
        // Stored before the request goes out, so a check that later fails still starts a new
        // interval.
        lastCheckUpdateTime = System.currentTimeMillis();
        // Built fresh on each check but shares the single httpUtils transport, with POST selected
        // so the request goes through asyncPost.
        new UpdateAppManager.Builder()
                .setUpString(upString)
                //当前Activity
                .setActivity(activity)
                //更新地址
                .setHttpManager(httpUtils)
                .setUpdateUrl(url)
                .setPost(true)
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateApp) {
                        //用户点击取消按钮后会回调到此处
                    }
                })
                .setThemeColor(0xFF25B9FE)
                .build()
                .checkNewApp(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // The bean starts empty; with no InitUpdateAppBean it is returned
                        // unfilled.
                        UpdateAppBean bean = new UpdateAppBean();
                        if (initUpdateAppBean != null) initUpdateAppBean.init(bean, json);
                        return bean;
                    }

                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        //有新版本
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // Kept so the next hasNewApp can dismiss it.
                        dialog = updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onBefore() {
                        // With isShowPrompt false the check runs silently: no toast before the
                        // request and none when no update is found.
                        if (isShowPrompt) {
                            SimpleToast.get().show(R.string.app_update_in);
                        }
                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void noNewApp(String error) {
                        //没有新版本
                        if (isShowPrompt) {
                            SimpleToast.get().show(error);
                        }
                    }
                });
    }

    /**
     * Fills the bean from the raw JSON of the check; it is the only place the response is parsed,
     * since parseJson otherwise returns an empty bean.
     */
    public interface InitUpdateAppBean {
        public void init(UpdateAppBean bean, String json);
    }
}
