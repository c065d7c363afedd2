/*
 * Tests AppActivity's third-party login and share calls for the Facebook platform (id 0),
 * answering each screen through Lua.answer and reading what reached Lua from the bridge log.
 * FacebookScreens maps each answer: an error extra gives the error text, RESULT_OK gives success
 * and any other code gives a cancel. Each call takes a Lua callback id that appears in the reply
 * as "function <id>".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    private static final int FACEBOOK = 0;

    @Test
    public void loginAnswersSuccessCancelAndFailure() {
        AppActivity activity = Lua.start();
        // The config is JSON holding the app id, which the login intent must carry as
        // EXTRA_APP_ID.
        AppActivity.thirdPartyConfig(FACEBOOK, "{\"appId\":\"1234\"}");
        AppActivity.thirdLogin(FACEBOOK, 7);
        // Idling lets the call start the login screen before it is answered.
        Lua.idle();
        Intent screen = Lua.answer(activity, Activity.RESULT_OK, new Intent()
                .putExtra(FacebookScreens.EXTRA_USER_ID, "42").putExtra(FacebookScreens.EXTRA_ACCESS_TOKEN, "token")).intent;
        assertEquals("1234", screen.getStringExtra(FacebookScreens.EXTRA_APP_ID));
        AppActivity.thirdLogin(FACEBOOK, 8);
        Lua.idle();
        // A null result with RESULT_CANCELED is a cancel, reported as the text "cancel".
        Lua.answer(activity, Activity.RESULT_CANCELED, null);
        AppActivity.thirdLogin(FACEBOOK, 9);
        Lua.idle();
        // An error extra wins over the result code and is reported as the message itself.
        Lua.answer(activity, Activity.RESULT_CANCELED, new Intent().putExtra(FacebookScreens.EXTRA_ERROR, "network down"));
        List<String> lua = Lua.received();
        assertTrue(lua.toString(), lua.contains("function 7: {\"userId\":\"42\",\"token\":\"token\"}"));
        assertTrue(lua.contains("function 8: cancel"));
        assertTrue(lua.contains("function 9: network down"));
    }

    @Test
    public void shareAnswersTrueOnCompleteAndFalseOnCancel() {
        AppActivity activity = Lua.start();
        // The sixth argument "true" means image only, so the intent carries the image extra,
        // holding the fifth argument, and no title.
        AppActivity.shareToTarget(FACEBOOK, "title", "text", "https://example.com/pic.png", "https://example.com", "true", 5);
        Lua.idle();
        Intent screen = Lua.answer(activity, Activity.RESULT_OK, new Intent()).intent;
        assertEquals("https://example.com", screen.getStringExtra(FacebookScreens.EXTRA_IMAGE));
        assertNull(screen.getStringExtra(FacebookScreens.EXTRA_TITLE));
        // An empty flag shares with the full content; its cancel is reported as false.
        AppActivity.shareToTarget(FACEBOOK, "title", "text", "https://example.com/pic.png", "https://example.com", "", 6);
        Lua.idle();
        Lua.answer(activity, Activity.RESULT_CANCELED, new Intent());
        // Platform 99 is unknown, so no screen starts and the callback gets false.
        AppActivity.shareToTarget(99, "title", "text", "", "", "", 4);
        List<String> lua = Lua.received();
        assertTrue(lua.containsAll(List.of("function 5: true", "function 6: false", "function 4: false")));
    }

    @Test
    public void unknownPlatformStartsNothingAndEmptyConfigToasts() {
        AppActivity activity = Lua.start();
        // Taking the start's permission request off the queue leaves it empty for the null check
        // below.
        shadowOf(activity).getNextStartedActivityForResult(); // the start's storage permission request
        AppActivity.thirdLogin(99, 3);
        AppActivity.thirdPartyConfig(FACEBOOK, "");
        Lua.idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The toast reaches Lua only after a delay, which 500 ms of looper time covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("global g_NativeToast: 配置信息异常"), Lua.received());
    }
}
