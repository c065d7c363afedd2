/*
 * Runs login and share for the game's Lua side through Facebook screens that are started as
 * activities for a result. getPlatform turns Lua's platform number into a PLATFORM.
 * configThirdParty keeps the Facebook app id, which both login and share pass into their intents.
 * Each request first registers a callback for its request code on AppActivity's callbackManager
 * and only then starts the screen; the callback turns success, cancel or error into one call on
 * the caller's listener. init must have stored an AppActivity before any login or share, since
 * both launch from it and cast it.
 */
package org.cocos2dx.thirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookScreens;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third-party login and share. Facebook is the one platform joined to the activity: its screens
 * report back through AppActivity's callbackManager.
 */
public class ThirdParty {

    private static final String TAG = "ThirdParty";
    private static ThirdParty instance = null;

    /**
     * Set by init. It starts the screens and, cast to AppActivity, gives access to
     * callbackManager.
     */
    private Activity m_Activity = null;
    /**
     * Null until configThirdParty reads an "appId". Passed as it is into both the login and the
     * share intent.
     */
    private String m_szFacebookAppId = null;

    /**
     * Lua's platform number is the ordinal. INVALIDPLAT answers any number that names none.
     */
    public enum PLATFORM {
        FACEBOOK,
        INVALIDPLAT
    }

    public interface OnLoginListener {
        void onLoginStart(PLATFORM ePlatform, String sparam);

        void onLoginSuccess(PLATFORM ePlatform, String sparam);

        void onLoginCancel(PLATFORM ePlatform, String sparam);

        void onLoginFail(PLATFORM ePlatform, String sparam);
    }

    public interface OnShareListener {
        void onComplete(PLATFORM ePlatform, int iRetcode, String sparam);

        void onCancel(PLATFORM ePlatform);

        void onError(PLATFORM ePlatform, String sparam);
    }

    public static ThirdParty getInstance() {
        if (instance == null) {
            instance = new ThirdParty();
        }
        return instance;
    }

    public void init(Activity activity) {
        m_Activity = activity;
    }

    public PLATFORM getPlatform(int nType) {
        // Only ordinals below INVALIDPLAT's are looked up in values(). So 0 gives FACEBOOK, while
        // 1 (INVALIDPLAT's own ordinal), -1 or 7 fall through to INVALIDPLAT.
        if (nType >= 0 && nType < PLATFORM.INVALIDPLAT.ordinal()) {
            return PLATFORM.values()[nType];
        }
        return PLATFORM.INVALIDPLAT;
    }

    /**
     * Keeps the Facebook app id ("appId") from the platform's config JSON.
     */
    public void configThirdParty(PLATFORM ePlatform, String configJson) {
        try {
            // Malformed JSON throws here and is only logged, so an earlier app id stays in place.
            JSONObject json = new JSONObject(configJson);
            if (ePlatform == PLATFORM.FACEBOOK) {
                // A Facebook config without "appId" sets the id back to null. Configs for other
                // platforms are parsed, but nothing from them is kept.
                m_szFacebookAppId = json.optString("appId", null);
            }
        } catch (JSONException e) {
            Log.e(TAG, "config of " + ePlatform + " is not JSON: " + configJson, e);
        }
    }

    public void thirdPartyLogin(final PLATFORM ePlatform, final OnLoginListener listener) {
        // onLoginStart fires before anything is registered or launched. Whatever ePlatform is, the
        // Facebook login screen is the one started below.
        listener.onLoginStart(ePlatform, "");
        // Registering before startActivityForResult means the LOGIN_REQUEST_CODE result already
        // has a callback waiting when it comes back through callbackManager.
        FacebookScreens.registerCallback(callbackManager(), FacebookScreens.LOGIN_REQUEST_CODE, new FacebookScreens.Callback() {
            @Override
            public void onSuccess(Bundle result) {
                JSONObject user = new JSONObject();
                try {
                    // Missing extras become empty strings, so success still carries both keys,
                    // e.g. {"userId":"","token":""}.
                    user.put("userId", result.getString(FacebookScreens.EXTRA_USER_ID, ""));
                    user.put("token", result.getString(FacebookScreens.EXTRA_ACCESS_TOKEN, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onLoginSuccess(ePlatform, user.toString());
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel(ePlatform, "cancel");
            }

            @Override
            public void onError(String message) {
                listener.onLoginFail(ePlatform, message);
            }
        });
        m_Activity.startActivityForResult(FacebookScreens.loginIntent(m_szFacebookAppId), FacebookScreens.LOGIN_REQUEST_CODE);
    }

    public void targetShare(final OnShareListener listener, ThirdDefine.ShareParam param) {
        // param.nTarget goes through the same ordinal mapping as login, so 0 means Facebook.
        final PLATFORM ePlatform = getPlatform(param.nTarget);
        if (ePlatform != PLATFORM.FACEBOOK) {
            // Any other target reports an error at once and registers nothing, so no screen opens.
            listener.onError(ePlatform, "no platform for share target " + param.nTarget);
            return;
        }
        FacebookScreens.registerCallback(callbackManager(), FacebookScreens.SHARE_REQUEST_CODE, new FacebookScreens.Callback() {
            @Override
            public void onSuccess(Bundle result) {
                // Success reports retcode 0 with an empty string, whatever the result bundle
                // holds.
                listener.onComplete(ePlatform, 0, "");
            }

            @Override
            public void onCancel() {
                listener.onCancel(ePlatform);
            }

            @Override
            public void onError(String message) {
                listener.onError(ePlatform, message);
            }
        });
        // Every share field, bImageOnly included, goes into shareIntent unchanged. The callback
        // above is already in place for SHARE_REQUEST_CODE.
        m_Activity.startActivityForResult(FacebookScreens.shareIntent(m_szFacebookAppId, param.sTitle, param.sContent,
                param.sTargetURL, param.sMedia, param.bImageOnly), FacebookScreens.SHARE_REQUEST_CODE);
    }

    private CallbackManager callbackManager() {
        // Throws ClassCastException if init was given an activity that isn't an AppActivity.
        return ((AppActivity) m_Activity).callbackManager;
    }
}
