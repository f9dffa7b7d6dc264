package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Runs on its own thread, started by makeHttpPostRequest, after httpClient has been created there.
 */
final class NetWorkHelper$1 implements Runnable {
    final Context context;
    final boolean encrypted;
    final NetWorkListener listener;
    final JSONObject jsonBody;
    final String url;

    NetWorkHelper$1(Context context, JSONObject jsonBody, String url, NetWorkListener listener, boolean encrypted) {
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
        // The lookup runs only while the cached ID is empty. A null result or an exception leaves
        // it null, so the next request tries again.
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
        JSONObject jsonBody = this.jsonBody;
        if(jsonBody == null) {
            // Otherwise the fields below are added to the caller's own JSONObject.
            jsonBody = new JSONObject();
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
        } catch (Exception e2) {
        }

        try {
            // For these five keys a value set by the caller is kept. idfa, mac and the version
            // fields are always overwritten.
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

            // If the advertising ID is still null, org.json's put removes any idfa the caller
            // supplied.
            jsonBody.put("idfa", Tools.advertisingId);
            jsonBody.put("mac", Tools.getMacAddress());
            if(packageInfo != null) {
                jsonBody.put("versionName", packageInfo.versionName);
                jsonBody.put("versionCode", packageInfo.versionCode);
            }
        } catch (Exception e3) {
        }

        // The body is sent as {"params": <output of log>}. If building that throws, the plain JSON
        // is sent instead.
        JSONObject paramjo = null;
        try {
            paramjo = new JSONObject();
            paramjo.put("params", NetWorkHelper.log(jsonBody.toString()));
        } catch (Exception e4) {
            paramjo = jsonBody;
        }

        RequestBody body = RequestBody.create(NetWorkHelper.jsonMediaType, paramjo.toString());
        // Header v carries the same 3 as _cloudApiVersion.
        Request request = new Request.Builder().addHeader("v", "3").url(this.url).post(body).build();
        NetWorkHelper.httpClient.newCall(request).enqueue(new NetWorkHelper$1$1(this));
    }
}
