/*
 * Seeds a Robolectric device with granted phone permissions, fixed telephony identifiers, an
 * Android ID, an active LTE mobile connection and a sticky battery broadcast. DeviceInfoCollector
 * then fills a DeviceInfoSerializer, and populateJson writes it out. Each assertion pairs one
 * seeded or host-derived value with the JSON key it must appear under, so a renamed or swapped key
 * fails here.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
    @Test
    public void collectedDeviceInfoIsSerializedUnderTheKeysThatNameIt() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The collector reads phone identifiers, so the two phone permissions are granted on the
        // shadowed application before anything is collected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(0, "356938035643809");
        shadowOf(tm).setSubscriberId("310260000000000");
        shadowOf(tm).setLine1Number("+5511999990000");
        shadowOf(tm).setSimSerialNumber("8901260000000000000");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected mobile network with an LTE subtype, which the collector reports
        // under "con" and "mob_con_type".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Battery level 30 on a scale of 40, which the collector turns into the percentage checked
        // at the end.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 40));

        DeviceInfoSerializer info = new DeviceInfoSerializer();
        DeviceInfoCollector.collectAll(info, app);
        // the host's maker and model are the same word; a maker of its own shows swapped keys
        info.deviceBrand = "Acme";
        // populateJson writes into the object it is given instead of returning a new one.
        JSONObject json = new JSONObject();
        info.populateJson(json);

        // The session id is compared through an int cast of the field, so the JSON carries it as
        // an integer.
        assertEquals((int) info.sessionId, json.getInt("session_id"));
        assertEquals(app.getPackageName(), json.getString("app_package_name"));
        // sdk_code is checked against a literal and does not depend on the host OS level, which
        // os_version reports on the next line.
        assertEquals(20400, json.getInt("sdk_code"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("os_version"));
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals("Acme", json.getString("manufacturer"));
        assertEquals("a1b2c3d4e5f60718", json.getString("device_id"));
        assertEquals(DeviceUtils.getInstallId(app), json.getString("install_id"));
        // The Robolectric host is not reported as an emulator.
        assertFalse(json.getBoolean("emulator"));
        // "en" comes from the default locale of the test runtime.
        assertEquals("en", json.getString("language"));
        // Each phone identifier is written as a JSON array, and the single seeded value sits at
        // index 0.
        assertEquals("356938035643809", json.getJSONArray("imei_list").getString(0));
        assertEquals("310260000000000", json.getJSONArray("imsi_list").getString(0));
        assertEquals("+5511999990000", json.getJSONArray("phone_number_list").getString(0));
        assertEquals("8901260000000000000", json.getJSONArray("sim_serial_list").getString(0));
        // The connection type and the mobile subtype are written as strings of their numeric
        // constants.
        assertEquals(String.valueOf(ConnectivityManager.TYPE_MOBILE), json.getString("con"));
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_LTE), json.getString("mob_con_type"));
        // Worked number: 30 / 40 × 100 = 75.
        assertEquals(75, json.getInt("battery_level"));
    }
}
