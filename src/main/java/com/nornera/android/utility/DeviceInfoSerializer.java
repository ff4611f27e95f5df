/*
 * Writes the inherited device fields into a JSON object the caller supplies, with one put method
 * per group of keys. populateJson calls them in a fixed order and turns any JSONException into
 * InvalidMappingException, so keys written before a failure stay in the object. Each put method
 * can also be called alone to add just its keys.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of {@link DeviceInfo} which is responsible for parsing all the known available device
 * data into a {@link JSONObject}
 */
public final class DeviceInfoSerializer extends DeviceInfo {

  public void populateJson(JSONObject json) throws InvalidMappingException {
    try {
      putTimeZone(json);
      putTimestamp(json);
      putSessionId(json);
      putAppPackage(json);
      putSdkInfo(json);
      putOsInfo(json);
      putDeviceInfo(json);
      putDeviceIds(json);
      putTelephonyLists(json);
      putConnectionInfo(json);
      putBatteryLevel(json);
    } catch (JSONException e) {
      throw new InvalidMappingException(e.getMessage(), e);
    }
  }

  public void putTimeZone(JSONObject json) throws JSONException {
    json.put("tz", timeZone);
  }

  public void putTimestamp(JSONObject json) throws JSONException {
    json.put("ts", timestamp);
  }

  public void putSessionId(JSONObject json) throws JSONException {
    json.put("session_id", sessionId);
  }

  public void putAppPackage(JSONObject json) throws JSONException {
    json.put("app_package_name", packageName);
  }

  public void putSdkInfo(JSONObject json) throws JSONException {
    json.put("sdk_version", sdkVersionName);
    json.put("sdk_code", sdkVersionCode);
    json.put("sdk_code_version", sdkVersionCode);
  }

  public void putOsInfo(JSONObject json) throws JSONException {
    json.put("os", platform);
    json.put("os_version", platformId);
  }

  public void putDeviceInfo(JSONObject json) throws JSONException {
    json.put("manufacturer", deviceBrand);
    json.put("model", deviceModel);
    json.put("device", deviceType);
    json.put("density_ratio", screenDensity);
  }

  /**
   * Under org.json, put with a null value removes the key, while putOpt skips it. So a null
   * install_id or emulator leaves any existing key untouched, and a null device_id or language
   * removes it.
   */
  public void putDeviceIds(JSONObject json) throws JSONException {
    json.put("device_id", deviceId);
    json.putOpt("install_id", installId);
    json.putOpt("emulator", emulator);
    json.put("language", language);
  }

  /**
   * Each list is added only when CollectionUtils reports it as not empty, so an empty list adds no
   * key rather than an empty array.
   */
  public void putTelephonyLists(JSONObject json) throws JSONException {
    if (!CollectionUtils.isEmpty(imeis)) {
      json.put("imei_list", new JSONArray(imeis));
    }

    if (!CollectionUtils.isEmpty(imsis)) {
      json.put("imsi_list", new JSONArray(imsis));
    }

    if (!CollectionUtils.isEmpty(phoneNumbers)) {
      json.put("phone_number_list", new JSONArray(phoneNumbers));
    }

    if (!CollectionUtils.isEmpty(simSerials)) {
      json.put("sim_serial_list", new JSONArray(simSerials));
    }
  }

  /**
   * putOpt leaves these keys out when the inherited value is null.
   */
  public void putConnectionInfo(JSONObject json) throws JSONException {
    json.putOpt("con", networkType);
    json.putOpt("mob_con_type", networkSubtype);
  }

  public void putBatteryLevel(JSONObject json) throws JSONException {
    json.putOpt("battery_level", batteryLevel);
  }
}
