// Stand-in for Google Play services' advertising ID client (an ad service; Google's artifact is
// not served here). It answers with a random ID that stays the same for the whole run.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final Info INFO = new Info(UUID.randomUUID().toString());

    /**
     * Ignores the context and never blocks or throws, unlike the Play services call.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
