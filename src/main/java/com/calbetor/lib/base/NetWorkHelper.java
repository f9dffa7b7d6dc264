/*
 * Sends JSON POST and GET requests through one shared OkHttpClient and reports each outcome to a
 * NetWorkListener. Each entry point first checks the context, the url and the network through
 * Tools, and reports code -1 when a check fails. The two plain methods then queue the call
 * directly. makeHttpPostRequest instead starts a thread running PostRequestTask, which fills
 * common fields into the body, passes its text through the native log method and queues the call
 * with PostResponseCallback. The static block must load the native "base" library before log, log1
 * or nativeKey is called. Response callbacks run on OkHttp's dispatcher threads, not on the
 * caller's thread.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络访问的帮助类
 */
public class NetWorkHelper {

    static {
        // Runs once, when the class is first used; without it, any call to the native methods
        // below throws UnsatisfiedLinkError.
        System.loadLibrary("base");
    }

    /**
     * Content type for every request body built here, so each POST payload goes out as UTF-8 JSON
     * text.
     */
    final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created lazily and shared by all methods and by PostRequestTask, with no lock. Whichever
     * method runs first decides how it is set up: makeHttpPostRequest builds it with no proxy, the
     * other methods build it with OkHttp defaults, and every later call reuses it either way.
     */
    static OkHttpClient httpClient = null;


    /**
     * 使用post方法对服务器发起请求并收到返回结果
     */
    public static void makeHttpPostRequest(Context context, String url,
                                           JSONObject json, NetWorkListener listener) {
        // Defaults isEncryptData to true, so the reply body goes through log1 before it reaches
        // the listener.
        makeHttpPostRequest(context, true, url, json, listener);
    }

    /**
     * 使用post方法对服务器发起请求并收到返回结果
     */
    public static void makeHttpPostRequest(Context context, boolean isEncryptData,
                                           String url, JSONObject json, NetWorkListener listener) {
        // 参数验证
        if (context == null || TextUtils.isEmpty(url)) {
            // Failures found before any request is made are reported at once, on the caller's
            // thread.
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable params!");
            }
            return;
        }

        // 检测网络
        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "no network!");
            }
            return;
        }

        // 初始化消息发送对象
        if (httpClient == null) {
            // Built here, before the thread starts, because PostRequestTask uses httpClient
            // directly without checking it for null.
            httpClient = new OkHttpClient().newBuilder()
                    .proxy(Proxy.NO_PROXY)
                    .build();
        }

        // 在后台线程组装参数并发起请求
        Thread thread = new Thread(new PostRequestTask(context, json, url, listener, isEncryptData));

        // Runs on its own thread because the task blocks on the advertising ID lookup, which must
        // not run on the main thread.
        thread.start();
    }

    /**
     * 使用post方法对服务器发起请求并收到返回结果，传入json字符串
     */
    public static void makeHttpPostRequestWithoutEncry(Context context, String url,
                                                       String jsonString, NetWorkListener listener) {
        // 参数验证
        if (context == null || TextUtils.isEmpty(url) || jsonString == null) {
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable params!");
            }
            return;
        }

        // 检测网络
        if (!Tools.isNetworkAvailable(context) && listener != null) {
            listener.onRequestFailed(-1, "no network!");
            return;
        }

        // 初始化消息发送对象
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }

        // 组成http消息
        RequestBody body = RequestBody.create(jsonMediaType, jsonString);
        // The string is sent as given, with no common fields added and no native transform, unlike
        // PostRequestTask.
        Request request = new Request.Builder().url(url).post(body).build();
        // 在后台发起一个请求

        httpClient.newCall(request).enqueue(new Callback() {

            // Connection errors, timeouts and cancellation arrive here; the IOException message
            // may be null.
            @Override
            public void onFailure(Call call, IOException e) {
                // 访问失败
                if (listener != null) {
                    listener.onRequestFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 结果返回
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String resStr = response.body().string();
                    if (resStr != null) {
                        // Only a prefix is logged; for example, if LOG_LENGTH were 100, a
                        // 250-character reply would log its first 100 characters and a
                        // 40-character reply all 40.
                        String logStr = resStr.substring(0,
                                Math.min(resStr.length(), Constant.LOG_LENGTH));
                        LogUtils.myLogi("log: httpPost [" + url + "] success:" + logStr);
                    }
                    if (listener != null) {
                        listener.onRequestSuccess(resStr);
                    }
                } else {
                    // Closing the body releases the connection. message() is the status line's
                    // reason text and can still be read after the close. Unlike
                    // PostResponseCallback, this path reports -1 instead of the HTTP code.
                    response.close();
                    if (listener != null) {
                        listener.onRequestFailed(-1, response.message());
                    }
                }
            }

        });
    }

    /**
     * 使用get方法对服务器发起请求并收到返回结果
     */
    public static void makeHttpGetRequestWithoutEncry(Context context, String url,
                                                      NetWorkListener listener) {

        // 验证参数
        if (context == null || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "unavailable url!");
            }
            return;
        }

        // 检测网络
        if (!Tools.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onRequestFailed(-1, "no network!");
            }
            return;
        }

        // 初始化消息发送对象
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }

        // 组成http消息
        Request request = new Request.Builder().url(url).build();
        // 在后台发起一个请求
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // 访问失败
                if (listener != null) {
                    listener.onRequestFailed(-1, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 结果返回
                if (response.isSuccessful()) {
                    String resStr = response.body().string();
                    if (resStr != null) {
                        String logStr = resStr.substring(0,
                                Math.min(resStr.length(), Constant.LOG_LENGTH));
                        LogUtils.myLogi("log: httpGet [" + url + "] success: " + logStr);
                    }
                    if (listener != null) {
                        listener.onRequestSuccess(resStr);
                    }
                } else {
                    // Same handling as the POST path: the body is released and -1 is reported
                    // together with the reason text.
                    response.close();
                    if (listener != null) {
                        listener.onRequestFailed(-1, response.message());
                    }
                }
            }

        });
    }

    /**
     * 加密请求参数
     */
    public static native String log(String plaintext);

    /**
     * 解密返回结果
     */
    public static native String log1(String ciphertext);

    public static native String nativeKey();

    /**
     * Holds one POST's inputs so that the background thread and, later, PostResponseCallback can
     * share them; encrypted only decides whether log1 is applied to the reply.
     */
    static final class PostRequestTask implements Runnable {
        final Context context;
        final boolean encrypted;
        final NetWorkListener listener;
        final JSONObject jsonBody;
        final String url;

        PostRequestTask(Context context, JSONObject jsonBody, String url, NetWorkListener listener, boolean encrypted) {
            this.context = context;
            this.jsonBody = jsonBody;
            this.url = url;
            this.listener = listener;
            this.encrypted = encrypted;
        }

        // 补全公共参数，加密后发送请求
        @Override
        public final void run() {
            String id = null;
            // The lookup runs only while Tools.advertisingId is empty, and its result is cached
            // there so later tasks skip the blocking call. A null ID or a thrown exception leaves
            // the cache empty, so the next task tries again.
            if(TextUtils.isEmpty(Tools.advertisingId)) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                    if(adInfo != null) {
                        id = adInfo.getId();
                    }

                    Tools.advertisingId = id;
                } catch (Exception e) {
                }
            }
            // A null body becomes an empty object so the common fields can still be added;
            // otherwise the caller's own object is changed in place.
            JSONObject jsonBody = this.jsonBody;
            if(jsonBody == null) {
                jsonBody = new JSONObject();
            }

            PackageInfo packageInfo = null;
            try {
                // If this lookup fails, versionName and versionCode are simply left out of the
                // body.
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (Exception e) {
            }

            try {
                // Values the caller already set for packageName, platform, _cloudApiVersion, uId
                // and dId are kept; idfa and mac are always overwritten.
                if(!jsonBody.has("packageName")) {
                    jsonBody.put("packageName", this.context.getPackageName());
                }

                if(!jsonBody.has("platform")) {
                    jsonBody.put("platform", "android");
                }

                if(!jsonBody.has("_cloudApiVersion")) {
                    jsonBody.put("_cloudApiVersion", 3);
                }

                if(!jsonBody.has("uId")) {
                    jsonBody.put("uId", Tools.getUserId(this.context));
                }

                if(!jsonBody.has("dId")) {
                    jsonBody.put("dId", Tools.getDeviceId(this.context));
                }

                // org.json removes a key when it is put with a null value, so a missing
                // advertising ID drops idfa from the body.
                jsonBody.put("idfa", Tools.advertisingId);
                jsonBody.put("mac", Tools.getMacAddress());
                if(packageInfo != null) {
                    jsonBody.put("versionName", packageInfo.versionName);
                    jsonBody.put("versionCode", packageInfo.versionCode);
                }
            } catch (Exception e) {
            }

            JSONObject paramjo = null;
            try {
                paramjo = new JSONObject();
                // The body's text goes through log and is sent as {"params": result}. If this step
                // throws an Exception, the catch sends the unwrapped body instead.
                paramjo.put("params", NetWorkHelper.log(jsonBody.toString()));
            } catch (Exception e) {
                paramjo = jsonBody;
            }

            RequestBody body = RequestBody.create(NetWorkHelper.jsonMediaType, paramjo.toString());
            // The header v=3 goes along with the _cloudApiVersion value of 3 inside the body.
            Request request = new Request.Builder().addHeader("v", "3").url(this.url).post(body).build();
            NetWorkHelper.httpClient.newCall(request).enqueue(new PostResponseCallback(this));
        }
    }

    /**
     * Routes the queued call's outcome back to the task's listener, applying log1 to the reply
     * only when the task's encrypted flag is set.
     */
    static class PostResponseCallback implements Callback {
        final PostRequestTask task;

        PostResponseCallback(PostRequestTask task) {
            this.task = task;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (this.task.listener != null) {
                this.task.listener.onRequestFailed(-1, e.getMessage());
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                String body = response.body().string();
                if (this.task.encrypted) {
                    // Runs whenever encrypted is true, even if the request went out unwrapped
                    // because the catch above was taken.
                    body = NetWorkHelper.log1(body);
                }

                if (this.task.listener != null) {
                    this.task.listener.onRequestSuccess(body);
                }
            } else if (this.task.listener != null) {
                // Passes the real HTTP status, e.g. 404 with its reason text, unlike the -1 used
                // by the plain methods.
                this.task.listener.onRequestFailed(response.code(), response.message());
            }
            // Releases the connection on the failure path; on success string() has already closed
            // the body.
            response.close();
        }
    }
}
