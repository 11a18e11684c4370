// Stand-in for OkGo's request: collects the params, builds the okhttp3.Request (tagged with this
// request, for OkGo.cancelTag) with OkGo's common headers, and runs it on OkHttp.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private okhttp3.Request request;

    public Request(String url) {
        this.url = url;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** The last okhttp3.Request built for this request; null before it runs. */
    public okhttp3.Request getRequest() {
        return request;
    }

    protected abstract okhttp3.Request.Builder newBuilder();

    public Call newCall() {
        okhttp3.Request.Builder builder = newBuilder().tag(this);
        for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        request = builder.build();
        return OkGo.getInstance().getOkHttpClient().newCall(request);
    }

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        okGo.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart((Request) Request.this);
            }
        });
        newCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.isSuccessful() ? response.body().string() : null;
                response.close();
                deliver(body);
            }

            private void deliver(final String body) {
                okGo.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            callback.onSuccess(new Response<>(body));
                        } else {
                            callback.onError(new Response<String>(null));
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
