/*
 * Holds a snapshot of app, device, telephony, network and battery facts in boxed fields that start
 * as null. DeviceInfoCollector in the same package writes these fields directly. A field stays
 * null when its collector step sets nothing, as networkSubtype does on a non-mobile network.
 */
package com.nornera.android.utility;

import java.util.List;

public class DeviceInfo
{

    protected String timeZone;

    protected Long timestamp;

    protected Integer sessionId;

    protected String packageName;

    protected String sdkVersionName;

    protected Integer sdkVersionCode;

    protected String platform;

    protected Integer platformId;

    protected String deviceBrand;

    protected String deviceModel;

    protected String deviceType;

    protected Float screenDensity;

    protected String deviceId;

    protected String installId;

    protected Boolean emulator;

    protected String language;

    protected List<String> imeis;

    protected List<String> imsis;

    protected List<String> phoneNumbers;

    protected List<String> simSerials;

    protected String networkType;

    protected String networkSubtype;

    protected Integer batteryLevel;

}
