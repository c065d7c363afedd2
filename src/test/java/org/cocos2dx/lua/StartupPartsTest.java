/*
 * Tests several startup-time queries and flows of AppActivity: the local IP address, a UUID that
 * survives a restart, the documents directory, network availability, the storage permission flow
 * through PermissionsUtils, and the install referrer. For the referrer, the Play Store package,
 * its referrer service and the service's intent filter are registered with Robolectric before
 * start, so the bind resolves to PlayStoreReferrerService. The permission test answers each
 * request as the system screen would and records whether PermissionsUtils passes or forbids.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.android.vending.PlayStoreReferrerService;

import org.cocos2dx.utils.PermissionsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupPartsTest {

    /**
     * Order matters: both the activity's request and the answers' results are compared against
     * this array by index.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void localIpAddressIsTheDevicesIpv4Address() {
        Lua.start();
        String address = AppActivity.getLocalIpAddress();
        // Both getters must give the same address.
        assertEquals(AppActivity.getHostAdress(), address);
        assertTrue(address, address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        // Loopback is excluded, so the address is the device's own network address.
        assertFalse(address.startsWith("127."));
    }

    @Test
    public void uuidStaysTheSameAfterARestart() {
        Lua.start();
        String uuid = AppActivity.getUUID();
        // 36 characters is the canonical UUID text form: 32 hex digits and 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppActivity.getUUID());
        // A second start must read the same UUID back, so the value persists across activity
        // instances.
        Lua.start();
        assertEquals(uuid, AppActivity.getUUID());
    }

    @Test
    public void sdCardDocPathExists() {
        Lua.start();
        assertTrue(new File(AppActivity.getSDCardDocPath()).isDirectory());
    }

    @Test
    public void networkAvailableFollowsTheActiveNetwork() {
        Lua.start();
        assertTrue(AppActivity.isNetworkAvailable());
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the check must turn false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppActivity.isNetworkAvailable());
    }

    @Test
    public void startRequestsStoragePermissionsThenPassesOrForbids() {
        AppActivity activity = Lua.start();
        // On start the activity asks for write, then read, storage permission.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The start's own request is answered first, so its result is not taken for the next
        // request.
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);

        List<String> answers = new ArrayList<>();
        PermissionsUtils.IPermissionsResult result = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissions() {
                answers.add("pass");
            }

            @Override
            public void forbidPermissions() {
                answers.add("forbid");
            }
        };
        // The permissions are not yet granted in the application, so a request goes out and the
        // answer of write granted, read denied yields forbid.
        PermissionsUtils.getInstance().checkPermissions(activity, STORAGE, result);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // Both granted in the answer yields pass.
        PermissionsUtils.getInstance().checkPermissions(activity, STORAGE, result);
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With both permissions now granted in the application, the third call yields pass with no
        // request answered.
        PermissionsUtils.getInstance().checkPermissions(activity, STORAGE, result);
        assertEquals(List.of("forbid", "pass", "pass"), answers);
    }

    /** Answers the pending request the way Android's permission screen does. */
    private static void answerPermissionRequest(AppActivity activity, int... results) {
        // The results array lines up with STORAGE by index.
        Lua.answer(activity, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void referrerUrlComesFromThePlayStoresReferrerService() {
        String referrer = "utm_source=google-play&utm_medium=organic";
        Application application = RuntimeEnvironment.getApplication();
        // The installreferrer library binds to this component of the Play Store package.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = service.getPackageName();
        playStore.setLongVersionCode(80837300);
        shadowOf(application.getPackageManager()).installPackage(playStore);
        // Package, service and intent filter together make the bind intent resolve to this
        // service.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(application.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to the component hands the client this binder, whose reply carries the referrer.
        shadowOf(application).setComponentNameAndServiceForBindService(service, new PlayStoreReferrerService(referrer));

        Lua.start();
        // Robolectric delivers the service connection on the main looper, so idling lets the
        // referrer arrive before it is read.
        Lua.idle();
        assertEquals(referrer, AppActivity.referrerUrl());
    }
}
