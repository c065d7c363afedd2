/*
 * Stand-in for the Facebook SDK's login and share screens: it builds the Intents that open them,
 * and reads their activity results through the SDK's callback manager. No Facebook app runs here;
 * whoever plays that screen answers with an activity result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.CallbackManagerImpl;

public class FacebookScreens {

    public interface Callback {
        void onSuccess(Bundle result);

        void onCancel();

        void onError(String message);
    }

    public static final int LOGIN_REQUEST_CODE = 6401;
    public static final int SHARE_REQUEST_CODE = 6402;

    public static final String ACTION_LOGIN = "com.facebook.action.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.action.SHARE";

    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error_message";

    public static Intent loginIntent(String appId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_APP_ID, appId);
    }

    /** With imageOnly, the share carries the image alone. */
    public static Intent shareIntent(String appId, String title, String content, String url, String image, boolean imageOnly) {
        Intent intent = new Intent(ACTION_SHARE).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_IMAGE, image);
        if (!imageOnly) {
            intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content).putExtra(EXTRA_URL, url);
        }
        return intent;
    }

    /**
     * The screen's result for requestCode goes to callback: a result with an error message is an
     * error; otherwise RESULT_OK is success and any other code a cancel.
     */
    public static void registerCallback(CallbackManager callbackManager, int requestCode, final Callback callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(error);
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(data == null || data.getExtras() == null ? new Bundle() : data.getExtras());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }
}
