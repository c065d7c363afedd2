/*
 * Tests that AppActivity reports new screenshots to Lua. FakeProvider is registered under the
 * media store authority, each image is written as its one row of path and times, and change
 * notifications make the activity query it. The expected list shows that an image taken a minute
 * before start and a camera photo are left out, and that nothing reaches Lua after the activity is
 * destroyed.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {

    private static final String[] COLUMNS = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED};

    /** The media store notifies twice for one image, as devices do. */
    private static void newImage(AppActivity activity, String path, long takenMillis) {
        // Replaces the single row that the provider returns, so each query sees only the newest
        // image; DATE_ADDED is left at 0.
        FakeProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, path, takenMillis, 0);
        // Two notifications per image check that a duplicate is reported once: the expected list
        // names each path once.
        for (int i = 0; i < 2; i++) {
            activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            Lua.idle();
        }
    }

    @Test
    public void onlyNewScreenshotsReachLuaUntilDestroy() {
        // Registered before the activity is built, so the activity's queries on the media store
        // reach FakeProvider.
        Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        ActivityController<AppActivity> controller = Lua.build(null).setup();
        long now = System.currentTimeMillis();
        // Taken 60 s before now, so it is older than the activity's start and must be skipped
        // despite its Screenshots folder.
        newImage(controller.get(), "/sdcard/Pictures/Screenshots/Screenshot_before_start.png", now - 60000);
        newImage(controller.get(), "/sdcard/DCIM/Camera/IMG_0001.jpg", now + 1000);
        newImage(controller.get(), "/sdcard/Pictures/Screenshots/Screenshot_0002.png", now + 2000);
        newImage(controller.get(), "/sdcard/Pictures/screen_shot_0003.png", now + 3000);
        List<String> before = Lua.received();
        // After destroy the activity must no longer react: the fifth image adds no call.
        controller.pause().stop().destroy();
        newImage(controller.get(), "/sdcard/Pictures/Screenshots/Screenshot_0004.png", now + 4000);
        assertEquals(before, Lua.received());
        assertEquals(List.of("global g_takeScreenShot: /sdcard/Pictures/Screenshots/Screenshot_0002.png",
                "global g_takeScreenShot: /sdcard/Pictures/screen_shot_0003.png"), before);
    }
}
