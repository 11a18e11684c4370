// Stand-in for OkGo's download task: downloads the request's body into folder/fileName on OkHttp's
// thread, keeps its record in DownloadManager, and reports to its listeners on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask {
    public final Progress progress;
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<>();

    public DownloadTask(Progress progress, Request<File, ? extends Request> request) {
        this.progress = progress;
        this.request = request;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.status = Progress.LOADING;
        save();
        report(progress.status);
        request.newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(Progress.ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    write(response);
                    finish(Progress.FINISH);
                } catch (IOException e) {
                    finish(Progress.ERROR);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Throws the old file away and downloads again. */
    public void restart() {
        if (progress.filePath != null) new File(progress.filePath).delete();
        progress.status = Progress.NONE;
        progress.fraction = 0;
        progress.currentSize = 0;
        start();
    }

    private void write(Response response) throws IOException {
        File folder = new File(progress.folder);
        folder.mkdirs();
        String fileName = progress.fileName != null ? progress.fileName : response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        File file = new File(folder, fileName);
        progress.filePath = file.getAbsolutePath();
        progress.totalSize = response.body().contentLength();
        byte[] buffer = new byte[8192];
        InputStream is = response.body().byteStream();
        OutputStream os = new FileOutputStream(file);
        try {
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                progress.currentSize += len;
                progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                report(Progress.LOADING);
            }
        } finally {
            os.close();
        }
    }

    private void finish(int status) {
        progress.status = status;
        if (status == Progress.FINISH) progress.fraction = 1;
        save();
        report(status);
    }

    private void report(final int status) {
        final boolean started = progress.currentSize == 0 && status == Progress.LOADING;
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners)) {
                    if (status == Progress.FINISH) listener.onFinish(new File(progress.filePath), progress);
                    else if (status == Progress.ERROR) listener.onError(progress);
                    else if (started) listener.onStart(progress);
                    else listener.onProgress(progress);
                }
            }
        });
    }
}
