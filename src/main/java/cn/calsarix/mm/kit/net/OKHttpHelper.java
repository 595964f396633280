/*
 * Sends HTTP requests through one shared OkHttp client and hands each result to a SimpleCallback
 * on the main thread. The three public methods differ only in how they build the request, and all
 * of them go through enqueue. The response body is parsed as JSON and read into the type argument
 * of the callback's class. HTTP errors, network errors and parse errors all end in onUiFailure;
 * network and parse errors use code -1.
 */
package cn.calsarix.mm.kit.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.calsarix.mm.kit.net.base.StatusResult;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the servers. {@link #post} sends a form, {@link #post2} a JSON body, {@link #get} a query.
 * A StatusResult type gets the whole answer, whatever its code; another type gets the answer's
 * "result" when its code is 0, and onUiFailure with the code and message otherwise (an answer without
 * a code is read whole).
 */
public class OKHttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for every request, with a 10 second connect timeout and a 30 second read timeout.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();
    /**
     * OkHttp calls back on its own threads. Posting through this handler moves both success and
     * failure onto the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public static <T> void get(String url, Map<String, String> params, SimpleCallback<T> callback) {
        // HttpUrl encodes each query value. A null params map sends the URL unchanged.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    public static <T> void post(String url, Map<String, String> params, SimpleCallback<T> callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Entries with a null value are left out. Other keys and values are sent as their
        // String.valueOf text.
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    public static <T> void post2(String url, Map<String, Object> params, SimpleCallback<T> callback) {
        // The whole map is written as one JSON object with Gson, so list or object values become
        // nested JSON.
        RequestBody body = RequestBody.create(JSON, gson.toJson(params));
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static <T> void enqueue(Request request, SimpleCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts report code -1 and the exception message.
                handler.post(() -> callback.onUiFailure(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer reports its HTTP status code and reason, and the body is
                    // not read.
                    if (!response.isSuccessful()) {
                        fail(response.code(), response.message());
                        return;
                    }
                    deliver(response.body().string());
                } catch (Exception e) {
                    fail(-1, e.getMessage());
                } finally {
                    // The response is closed on every path so the connection is released.
                    response.close();
                }
            }

            private void deliver(String body) {
                // The type is read from the callback's direct superclass, so the callback must be
                // written as a subclass naming a concrete type, such as new
                // SimpleCallback<ArrayResult>() {}.
                Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                // For a parameterized type, only its raw class is checked. For example,
                // List<Group> gives List.
                Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
                JsonElement json = new JsonParser().parse(body);
                // For example, {"code":3,"message":"x"} gives onUiFailure(3, "x") for a
                // List<Group> callback. For an ArrayResult callback, it is read whole, so getCode
                // returns 3.
                if (!StatusResult.class.isAssignableFrom(raw) && json.isJsonObject() && json.getAsJsonObject().has("code")) {
                    JsonObject envelope = json.getAsJsonObject();
                    int code = envelope.get("code").getAsInt();
                    if (code != 0) {
                        fail(code, envelope.has("message") ? envelope.get("message").getAsString() : "");
                        return;
                    }
                    // On code 0, only the "result" member is read into the callback's type.
                    json = envelope.get("result");
                }
                T t = gson.fromJson(json, type);
                handler.post(() -> callback.onUiSuccess(t));
            }

            private void fail(int code, String msg) {
                handler.post(() -> callback.onUiFailure(code, msg));
            }
        });
    }
}
