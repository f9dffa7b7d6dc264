/*
 * Checks NetWorkHelper's request paths against a local CloudApiServer that shares its key. For
 * encrypted POSTs the server decrypts the params and encrypts them back, so a decrypted reply
 * shows exactly what NetWorkHelper sent, including the common fields it adds. Plain requests are
 * echoed as sent, and parameter and network errors are checked to fail before any request goes
 * out. The cipher itself is checked against standard JCE AES/ECB decryption.
 */
package com.calbetor.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

@RunWith(RobolectricTestRunner.class)
public class NetWorkHelperTest {

    /** Records the one call a request makes to its listener. */
    static class Result implements NetWorkListener {
        /**
         * The latch has one count, so the first callback releases await; a later call would only
         * overwrite the fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String success;
        int code;
        String msg;

        @Override
        public void onRequestSuccess(String result) {
            success = result;
            done.countDown();
        }

        @Override
        public void onRequestFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if neither callback runs within 10 seconds; returning this allows
            // chaining.
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private Application context;
    private CloudApiServer server;
    private String api;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID lets the dId field be compared with a fixed value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = new CloudApiServer(NetWorkHelper.nativeKey());
        api = server.url("/api");
    }

    @After
    public void tearDown() {
        // Each test gets a new server on a new free port, so the old one is stopped here.
        server.close();
    }

    @Test
    public void encryptedPostRepliesDecryptedWithCommonFields() throws Exception {
        Result result = new Result();
        NetWorkHelper.makeHttpPostRequest(context, api, new JSONObject().put("score", 12), result);
        // The reply is the params NetWorkHelper built, so these asserts list the fields it adds to
        // the caller's JSON.
        JSONObject reply = new JSONObject(result.await().success);

        assertEquals(12, reply.getInt("score"));
        assertEquals(context.getPackageName(), reply.getString("packageName"));
        assertEquals("android", reply.getString("platform"));
        assertEquals(3, reply.getInt("_cloudApiVersion"));
        assertEquals(Tools.getUserId(context), reply.getString("uId"));
        assertEquals("device-1", reply.getString("dId"));
        // The advertising ID client returns one ID per run, so a direct call gives the same value.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), reply.getString("idfa"));
        assertEquals(Tools.getMacAddress(), reply.getString("mac"));
        assertTrue(reply.has("versionCode"));
    }

    @Test
    public void callerFieldsAreKeptButIdfaIsOverwritten() throws Exception {
        Result result = new Result();
        JSONObject json = new JSONObject().put("platform", "tv").put("uId", "u-7").put("idfa", "mine");
        NetWorkHelper.makeHttpPostRequest(context, api, json, result);
        JSONObject reply = new JSONObject(result.await().success);
        // The caller's values for platform and uId survive, while idfa is replaced with the
        // advertising ID.
        assertEquals("tv", reply.getString("platform"));
        assertEquals("u-7", reply.getString("uId"));
        assertNotEquals("mine", reply.getString("idfa"));
    }

    @Test
    public void replyIsLeftEncryptedWhenNotAskedToDecrypt() throws Exception {
        Result result = new Result();
        // The false argument leaves the Base64 cipher text as it is; log1 turns it back into the
        // JSON.
        NetWorkHelper.makeHttpPostRequest(context, false, api, new JSONObject().put("a", 1), result);
        String raw = result.await().success;
        assertFalse(raw.startsWith("{"));
        assertEquals(1, new JSONObject(NetWorkHelper.log1(raw)).getInt("a"));
    }

    @Test
    public void encryptedPostReportsHttpStatus() throws Exception {
        Result result = new Result();
        NetWorkHelper.makeHttpPostRequest(context, server.url("/missing"), new JSONObject(), result);
        // /missing gets the server's 404, which the encrypted path passes on as the code.
        assertEquals(404, result.await().code);
    }

    @Test
    public void badParamsAndNoNetworkFailAtOnce() {
        Result empty = new Result();
        NetWorkHelper.makeHttpPostRequest(context, "", new JSONObject(), empty);
        // There is no await here: a zero count right after the call shows the failure was reported
        // synchronously.
        assertEquals(0, empty.done.getCount());
        assertEquals(-1, empty.code);
        assertEquals("unavailable params!", empty.msg);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Tools.isNetworkAvailable returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        Result offline = new Result();
        NetWorkHelper.makeHttpPostRequest(context, api, new JSONObject(), offline);
        assertEquals(0, offline.done.getCount());
        assertEquals(-1, offline.code);
        assertEquals("no network!", offline.msg);
    }

    @Test
    public void plainPostSendsTheStringAsGiven() throws Exception {
        Result result = new Result();
        NetWorkHelper.makeHttpPostRequestWithoutEncry(context, api, "{\"plain\":true}", result);
        // An echo equal to the input shows the body went out without encryption.
        assertEquals("{\"plain\":true}", result.await().success);

        Result missing = new Result();
        NetWorkHelper.makeHttpPostRequestWithoutEncry(context, server.url("/missing"), "{}", missing);
        // Unlike the encrypted path, the plain path reports a 404 as -1.
        assertEquals(-1, missing.await().code);
    }

    @Test
    public void plainGetRepliesWithTheQuery() throws Exception {
        Result result = new Result();
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, api + "?level=4", result);
        // For a GET the server answers with the query string, here level=4.
        assertEquals("level=4", result.await().success);

        Result empty = new Result();
        NetWorkHelper.makeHttpGetRequestWithoutEncry(context, null, empty);
        // A null URL fails at once with code -1, so no await is needed.
        assertEquals(-1, empty.code);
        assertEquals("unavailable url!", empty.msg);
    }

    @Test
    public void cipherIsStandardAesEcbWithTheNativeKey() throws Exception {
        // The Chinese and accented text checks that both sides use UTF-8 bytes.
        String text = "{\"name\":\"刘海 café\"}";
        String encrypted = NetWorkHelper.log(text);
        assertNotEquals(text, encrypted);

        // Decrypting with plain JCE shows that log gives Base64 of AES/ECB/PKCS5, keyed with the
        // UTF-8 bytes of nativeKey.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(NetWorkHelper.nativeKey().getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        assertEquals(text, new String(plain, StandardCharsets.UTF_8));
        assertEquals(text, NetWorkHelper.log1(encrypted));
    }
}
