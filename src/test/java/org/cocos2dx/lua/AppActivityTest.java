/*
 * Robolectric tests drive AppActivity through the static entry points and messages the Lua side
 * uses. They then check what reached Android: started intents, the clipboard, content-provider
 * inserts, broadcasts, views and dialogs, and the strings Lua.received() returns. An answer to Lua
 * shows up there as "function N: value" followed by "release N", where N is the callback handle
 * passed in. Lua.idle() stands between an entry point and the check of its effect. FakeProvider is
 * seeded with the rows that the pick and contact queries read.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.ActivityPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * The application id the activity reports. It is also part of the cropped image's file name.
     */
    private static final String PACKAGE = "com.golds.games.rummygolds";

    /** Starts the activity and drops the start's storage permission request. */
    private static AppActivity start() {
        AppActivity activity = Lua.start();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static File png(Context context, String name) throws Exception {
        // A real 8×8 PNG in the files dir, used wherever a test needs an existing file, even one
        // named .apk.
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startRunsThroughOnCreate() {
        // Calls Lua.start() directly, so the storage permission request is left in place.
        AppActivity activity = Lua.start();
        assertSame(activity, AppActivity.instance);
        // onCreate leaves sensor portrait. The string codes "1", "2" and "3" then map to
        // landscape, portrait and user.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        AppActivity.setScreenOrientation("1");
        Lua.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.setScreenOrientation("2");
        Lua.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        AppActivity.setScreenOrientation("3");
        Lua.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void intentsForDialerBrowserInstallerSettingsAndWeChat() throws Exception {
        AppActivity activity = start();
        // Spaces are trimmed, so " 555 " dials tel:555.
        AppActivity.systemCall(" 555 ");
        Lua.idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:555"), dial.getData());

        AppActivity.openBrowser("");
        AppActivity.installClient(new File(activity.getFilesDir(), "missing.apk").getPath());
        Lua.idle();
        // One null check covers both calls above: an empty URL and a missing APK start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppActivity.openBrowser("https://example.com/");
        Lua.idle();
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());

        // The content doesn't matter; installClient only needs the file to exist.
        File apk = png(activity, "game.apk");
        AppActivity.installClient(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The installer intent carries the APK MIME type and a file URI for the path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());

        AppActivity.goToSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        AppActivity.goToWeChat();
        // WeChat is opened through an explicit component.
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void urlOpensInTheFirstInstalledAppOfTheList() {
        AppActivity activity = start();
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "com.example.viewer";
        shadowOf(activity.getPackageManager()).installPackage(viewer);
        // List order decides. The absent package is skipped, and the viewer installed above gets
        // the URL as the intent's package.
        activity.sendMessageWithObj(20100, "{\"list\":[\"com.example.absent\",\"com.example.viewer\"],\"url\":\"https://example.com/room\"}");
        Lua.idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.viewer", open.getPackage());
        assertEquals(Uri.parse("https://example.com/room"), open.getData());
    }

    @Test
    public void clipboardCopyToastsAndReadsBack() {
        AppActivity activity = start();
        // With nothing on the clipboard, the first read answers an empty value.
        AppActivity.getCopyBoardData(1);
        // Copying an empty string shows no toast; the expected list holds only one toast.
        AppActivity.copyToClipboard("");
        Lua.idle();
        AppActivity.copyToClipboard("invite 42");
        Lua.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Lets 500 ms of main-looper time pass. The toast's global call is expected before the
        // second read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppActivity.getCopyBoardData(2);
        assertEquals(List.of("function 1: ", "release 1", "global g_NativeToast: Copy successfully!", "function 2: invite 42", "release 2"),
                Lua.received());
    }

    /**
     * NATIVE graphics mode gives real bitmap decoding, so the PNG file can be read and saved.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImgToSystemGalleryFailsOnlyForAMissingFile() throws Exception {
        AppActivity activity = start();
        File image = png(activity, "shot.png");
        assertTrue(AppActivity.saveImgToSystemGallery(image.getPath(), "shot"));
        // A successful save inserts into the external images table, then broadcasts a media scan
        // for the file.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // A path with no file behind it returns false.
        assertFalse(AppActivity.saveImgToSystemGallery(new File(activity.getFilesDir(), "none.png").getPath(), "none"));
    }

    @Test
    public void pickImgAnswersThePickedOrTheCroppedPath() {
        // FakeProvider answers queries under the media authority with the rows set by put.
        Robolectric.setupContentProvider(FakeProvider.class, MediaStore.AUTHORITY);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        FakeProvider.put(picked, new String[]{MediaStore.Images.Media.DATA}, "/sdcard/DCIM/a.jpg");
        AppActivity activity = start();
        AppActivity.pickImg(11, false);
        Lua.idle();
        // Without cropping, the pick uses request 1002 and answers the picked row's DATA path.
        assertEquals(1002, Lua.answer(activity, Activity.RESULT_OK, new Intent().setData(picked)).requestCode);

        AppActivity.pickImg(12, true);
        Lua.idle();
        // With cropping, the pick uses 1000, then the crop screen answers on 1001 with a bitmap in
        // "data".
        assertEquals(1000, Lua.answer(activity, Activity.RESULT_OK, new Intent().setData(picked)).requestCode);
        Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        assertEquals(1001, Lua.answer(activity, Activity.RESULT_OK, crop).requestCode);
        // Cropped images are saved in the files dir as @ci_ plus the package name, e.g.
        // .../files/@ci_com.golds.games.rummygolds.png.
        String cropped = activity.getFilesDir().getPath() + "/@ci_" + PACKAGE + ".png";
        assertEquals(List.of("function 11: /sdcard/DCIM/a.jpg", "release 11", "function 12: " + cropped, "release 12"), Lua.received());
        assertTrue(new File(cropped).length() > 0);

        Uri cloud = Uri.parse("content://media/external/images/media/8");
        // A row whose DATA is null makes the answer an empty string.
        FakeProvider.put(cloud, new String[]{MediaStore.Images.Media.DATA}, (Object) null);
        AppActivity.pickImg(13, false);
        Lua.idle();
        Lua.answer(activity, Activity.RESULT_OK, new Intent().setData(cloud));
        assertEquals(List.of("function 11: /sdcard/DCIM/a.jpg", "release 11", "function 12: " + cropped, "release 12",
                "function 13: ", "release 13"), Lua.received());
    }

    @Test
    public void requestContactAnswersNameAndNumber() {
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3");
        // The contact row's _ID "3" links it to the phone row whose CONTACT_ID is "3".
        FakeProvider.put(contact, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, "3", "Ann");
        FakeProvider.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, "3", "555 0100");
        AppActivity activity = start();
        AppActivity.requestContact(13);
        Lua.idle();
        // Contact picking uses request 1003 and answers name and number as JSON.
        assertEquals(1003, Lua.answer(activity, Activity.RESULT_OK, new Intent().setData(contact)).requestCode);
        assertEquals(List.of("function 13: {\"contactName\":\"Ann\",\"contactNumber\":\"555 0100\"}", "release 13"), Lua.received());
    }

    @Test
    public void launchDataIsTheViewQueryReadOnce() {
        ActivityController<AppActivity> controller = Lua.build(
                new Intent(Intent.ACTION_VIEW, Uri.parse("rummygolds://open?room=7"))).setup();
        // The query of the VIEW URI is handed out once; the next read is empty.
        assertEquals("room=7", AppActivity.getLaunchData());
        assertEquals("", AppActivity.getLaunchData());
        // A new intent replaces the launch data, which is again read only once.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rummygolds://open?room=8"))).resume();
        assertEquals("room=8", AppActivity.getLaunchData());
        assertEquals("", AppActivity.getLaunchData());
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rummygolds://open"))).resume();
        // A URI without a query gives an empty string.
        assertEquals("", AppActivity.getLaunchData());
    }

    @Test
    public void batteryLevelIsTheLastBroadcastLevel() {
        AppActivity activity = start();
        // The level comes from the EXTRA_LEVEL of the last ACTION_BATTERY_CHANGED broadcast.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        Lua.idle();
        assertEquals(42, AppActivity.getBatteryLevel());
    }

    @Test
    public void deviceValuesNetworkTypePackageNationContext() {
        // Set before start so getNation sees the "in" network country. The remaining fields come
        // from Robolectric's default US locale.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        AppActivity activity = start();
        assertEquals("in,,US,United States", AppActivity.getNation());
        assertEquals(PACKAGE, AppActivity.getClientPackageName());
        assertSame(activity.getApplicationContext(), AppActivity.getContext());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        String[] names = {"WIFI", "MOBILE", "ETHERNET"};
        List<Integer> answers = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, true);
            // newInstance takes only the type number, so the type name is set by reflection.
            ReflectionHelpers.setField(network, "mTypeName", names[i]);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            answers.add(AppActivity.getNetWorkType(activity));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answers.add(AppActivity.getNetWorkType(activity));
        // WIFI gives 1, MOBILE 2, ETHERNET -1, and no active network 0.
        assertEquals(List.of(1, 2, -1, 0), answers);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adjustEventsReachTheSdksPackageQueue() throws Exception {
        AppActivity activity = start();
        // Android grants INTERNET at install; the SDK checks it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // A 12-character id goes to setAdjustidEvent before any event is sent.
        AppActivity.setAdjustidEvent("abcdefghijkl");
        Lua.idle();
        // Offline mode keeps the SDK's packages in its queue file, where the loop below reads
        // them.
        Adjust.setOfflineMode(true);
        AppActivity.onRegistration();
        // A null revenue adds no event token, so only three tokens are expected.
        AppActivity.onRevenue(null);
        AppActivity.onGetLevel("5");
        AppActivity.onAdjustEventClick("tok123");
        Lua.idle();
        File queue = new File(activity.getFilesDir(), "AdjustIoPackageQueue");
        List<String> tokens = new ArrayList<>();
        // Polls every 200 ms for up to 20 s until three event tokens are queued, rereading the
        // whole file each time.
        for (long end = System.currentTimeMillis() + 20000; tokens.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(200)) {
            tokens.clear();
            if (queue.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(queue))) {
                    for (ActivityPackage activityPackage : (List<ActivityPackage>) in.readObject()) {
                        if (activityPackage.getParameters().containsKey("event_token")) {
                            tokens.add(activityPackage.getParameters().get("event_token"));
                        }
                    }
                } catch (java.io.IOException e) {
                    // the SDK is still writing the queue
                }
            }
        }
        // Registration sends "signup" and onGetLevel sends "levelup", in the order they were
        // called.
        assertEquals(List.of("signup", "levelup", "tok123"), tokens);
    }

    @Test
    public void readJsonFileParsesTheFirebaseConfig() {
        AppActivity activity = start();
        // The keys are mapped from the bundled Firebase config.
        Map<String, String> config = AppActivity.readJsonFile(activity);
        assertEquals("rummygolds-placeholder", config.get("ProjectId"));
        assertEquals("1:000000000000:android:0000000000000000", config.get("ApplicationId"));
        assertEquals("placeholder-api-key", config.get("ApiKey"));
        assertEquals("000000000000-placeholder.apps.googleusercontent.com", config.get("client_id"));
        // Empty input, or a config whose client list has no entry for the package, parses to null.
        assertNull(AppActivity.parse("", PACKAGE));
        assertNull(AppActivity.parse("{\"project_info\":{\"project_id\":\"p\",\"firebase_url\":\"u\",\"project_number\":\"1\","
                + "\"storage_bucket\":\"b\"},\"client\":[]}", PACKAGE));
    }

    @Test
    public void dragButtonShowsAndItsClickAnswersBack() throws Exception {
        AppActivity activity = start();
        // A back click before any drag button exists sends nothing, as the empty list checked
        // below shows.
        activity.backButtonClick();
        String path = png(activity, "drag.png").getPath();
        AppActivity.setDragButtonAndCallBack("{\"filepath\":\"" + path + "\",\"cloudMove\":0,\"width\":80,\"isShowAlert\":1,"
                + "\"titleString\":\"Leave?\",\"contentString\":\"Back to the lobby\",\"sureString\":\"Yes\",\"cancleString\":\"No\"}", 21);
        Lua.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The button is the content view's last child, sized by "width".
        View button = content.getChildAt(content.getChildCount() - 1);
        assertEquals(80, button.getLayoutParams().width);
        assertTrue(button.performClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
        // With isShowAlert 1, the click only opens the dialog; nothing reaches Lua until Yes is
        // pressed.
        assertEquals(List.of(), Lua.received());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("function 21: back", "release 21"), Lua.received());
        // Confirming answers "back" to callback 21 and hides the button.
        assertEquals(View.GONE, button.getVisibility());

        AppActivity.setDragButtonAndCallBack("{\"filepath\":\"" + path + "\",\"cloudMove\":0,\"width\":80,\"isShowAlert\":0}", 22);
        Lua.idle();
        // With isShowAlert 0, clicking the same view answers callback 22 at once.
        button.performClick();
        assertEquals(List.of("function 21: back", "release 21", "function 22: back", "release 22"), Lua.received());
    }
}
