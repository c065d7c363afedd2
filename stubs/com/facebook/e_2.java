/*
 * Stand-in for the Facebook SDK's callback manager, under the name that AppActivity uses.
 * Facebook sign-in and sharing are not rebuilt here: the manager keeps one callback a request
 * code and hands each activity result to the one that waits for it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class e_2 {

    public interface Callback {
        void onSuccess(Bundle result);

        void onCancel();

        void onError(String message);
    }

    public static class a_2 {
        public static e_2 a() {
            return new e_2();
        }
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    /**
     * A result with an error message is an error; otherwise RESULT_OK is success and any other
     * code a cancel. Returns whether a callback took the result.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(FacebookScreens.EXTRA_ERROR);
        if (error != null) {
            callback.onError(error);
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(data == null || data.getExtras() == null ? new Bundle() : data.getExtras());
        } else {
            callback.onCancel();
        }
        return true;
    }
}
