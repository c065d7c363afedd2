/*
 * Requests runtime permissions and reports the outcome through one IPermissionsResult, kept from
 * the request until the answer. checkPermissions asks only for the permissions not yet granted.
 * The activity must forward its permission results to onRequestPermissionsResult, which matches
 * the request code and then calls pass or forbid.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {

    /**
     * Ties a request to its result. Answers carrying any other code are ignored.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private static PermissionsUtils instance = null;
    private IPermissionsResult mPermissionsResult = null;

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    /**
     * Requests the permissions not yet granted. When all are granted already, passPermissions() is
     * called straight away.
     */
    public void checkPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // A new check replaces any listener still waiting from an earlier one.
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissions();
        } else {
            // E.g. with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested.
            context.requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * An empty result means the request was interrupted, which counts as not granted.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        // One denial fails the whole set: [GRANTED, DENIED] calls forbidPermissions.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.passPermissions();
        } else {
            mPermissionsResult.forbidPermissions();
        }
    }
}
