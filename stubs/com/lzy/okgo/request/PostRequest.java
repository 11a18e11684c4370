// Stand-in for OkGo's POST request: a form, or a multipart body when files are present.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        fileParams.put(key, files);
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        fileParams.put(key, new ArrayList<>(files));
        return this;
    }

    @Override
    protected okhttp3.Request.Builder newBuilder() {
        RequestBody body;
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, List<File>> param : fileParams.entrySet()) {
                for (File file : param.getValue()) {
                    multipart.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(MediaType.get("application/octet-stream"), file));
                }
            }
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body);
    }
}
