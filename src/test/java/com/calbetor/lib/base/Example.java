/*
 * Runs one encrypted POST to a local CloudApiServer through NetWorkHelper and prints whichever
 * callback fires. It then stores and reads back a preference and prints the display margin. The
 * server is given NetWorkHelper's own key, so it can decrypt the params and encrypt its echo.
 */
package com.calbetor.lib.base;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The short example: mvn -q test -Dtest=Example. Robolectric plays the Android host and
 * CloudApiServer the app's cloud API.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The reply may arrive after the call returns, so the latch holds the test until either
        // callback fires.
        CountDownLatch done = new CountDownLatch(1);
        try (CloudApiServer server = new CloudApiServer(NetWorkHelper.nativeKey())) {
            JSONObject json = new JSONObject().put("level", 3).put("score", 1200);
            NetWorkHelper.makeHttpPostRequest(activity, server.url("/api"), json, new NetWorkListener() {
                @Override
                public void onRequestSuccess(String result) {
                    System.out.println("decrypted reply: " + result);
                    done.countDown();
                }

                @Override
                public void onRequestFailed(int code, String msg) {
                    System.out.println("request failed: " + code + " " + msg);
                    done.countDown();
                }
            });
            // The await result is ignored: after 10 seconds the example goes on and the server is
            // closed.
            done.await(10, TimeUnit.SECONDS);
        }

        SharedPreferencesUtils prefs = new SharedPreferencesUtils(activity, "example");
        prefs.put("bestScore", 1200).apply();
        System.out.println("kept bestScore: " + prefs.get("bestScore", 0));
        System.out.println("display margin: " + NotchUtils.getDisplayMargin(activity));
    }
}
