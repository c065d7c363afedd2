/*
 * Static helpers for device facts: a local IPv4 address, a UUID kept in preferences, a writable
 * documents folder, and whether a network is connected. Each helper takes a Context and keeps no
 * state in the class.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class Utils {

    private static final String PREFS_NAME = "cocos2dx_utils";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    /**
     * The first IPv4 address of the device's network interfaces that isn't loopback, or "0.0.0.0".
     */
    public static String getHostIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and the
            // first IPv4 match wins. IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returned when nothing matches or when listing the interfaces throws.
        return "0.0.0.0";
    }

    /**
     * Made once for this install and kept in the app's SharedPreferences.
     */
    public static String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned. Clearing the
            // app's data leads to a new id.
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * The app's folder on external storage, made if missing, or its files dir when there is none.
     */
    public static String getSDCardDocPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // For an existing folder mkdirs does nothing. The path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        // Gives the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }
}
