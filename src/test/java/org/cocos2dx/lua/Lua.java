package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the started activity, the main looper, screen answers, and what Lua received. */
final class Lua {

    /**
     * Builds the activity as Android does, after the manifest's FacebookInitProvider, which Android
     * starts before any activity and Robolectric leaves out.
     */
    static ActivityController<AppActivity> build(Intent intent) {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.golds.games.rummygolds.FacebookInitProvider");
        return Robolectric.buildActivity(AppActivity.class, intent);
    }

    static AppActivity start() {
        // setup drives create, start, resume and visible; each call builds a new activity.
        return build(null).setup().get();
    }

    static void idle() {
        // Runs only tasks already due; delayed ones wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen that the activity started for a result, as that screen would. */
    static ShadowActivity.IntentForResult answer(AppActivity activity, int resultCode, Intent result) {
        // Consumes the oldest pending start; with none pending this is null and started.intent
        // throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, result);
        return started;
    }

    /** The Cocos2dxLuaJavaBridge stand-in's log, idling the main looper first. */
    static List<String> received() {
        // Lua calls posted to the main looper are logged only once it runs.
        idle();
        List<String> calls = new ArrayList<>();
        // The log is not cleared, so each call returns everything logged since the test began.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
