/*
 * Tests the signal level that AppActivity reports through getWIFIStatus. A Wi-Fi connection with
 * RSSI -65 is expected to give level 2 through the activity's timer, then a GSM signal set on the
 * telephony shadow is expected to give level 3. The connectivity and Wi-Fi shadows are set before
 * the activity starts, so the timer's first check already sees Wi-Fi.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Alone in its class: the activity's Wi-Fi timer runs for the rest of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class SignalStatusTest {

    @Test
    public void wifiRssiAndGsmStrengthMapToThreeLevels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // newInstance leaves the type name unset, so it is written directly to read as WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // An RSSI of -65 dBm is the reading that must map to level 2.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder().setRssi(-65).build());

        AppActivity activity = Lua.start();
        // The timer's first check runs 1 s after start, on its own thread.
        for (long end = System.currentTimeMillis() + 6000; AppActivity.getWIFIStatus() != 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Idling the main looper runs whatever the timer thread posted; the loop gives up
            // after 6 s and the assertion below then reports the failure.
            Lua.idle();
        }
        assertEquals(2, AppActivity.getWIFIStatus());

        // 31 asu (-51 dBm) is above 30: the strongest level.
        SignalStrength gsm = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-51, 0, 0),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        // The new strength goes to listeners registered with the telephony shadow; idling runs
        // that delivery before the check, and the GSM level replaces the Wi-Fi one.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(gsm);
        Lua.idle();
        assertEquals(3, AppActivity.getWIFIStatus());
    }
}
