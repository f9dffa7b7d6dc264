package com.calbetor.lib.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Response handler for the task's POST. On a non-2xx response it passes the real HTTP status code
 * to the listener.
 */
class NetWorkHelper$1$1 implements Callback {
    final NetWorkHelper$1 task;

    NetWorkHelper$1$1(NetWorkHelper$1 task) {
        super();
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
                // The body goes through log1 only when the request was made with isEncryptData
                // true.
                body = NetWorkHelper.log1(body);
            }

            if (this.task.listener != null) {
                this.task.listener.onRequestSuccess(body);
            }
        } else if (this.task.listener != null) {
            this.task.listener.onRequestFailed(response.code(), response.message());
        }
        response.close();
    }
}
