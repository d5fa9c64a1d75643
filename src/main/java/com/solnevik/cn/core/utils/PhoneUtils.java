/*
 * Reads device identifiers, the first two through ApiManager.getContext(), so ApiManager must
 * already hold a context before they are called. Failures in getIMEI and getMacFromHardware are
 * logged and give an empty string.
 */
package com.solnevik.cn.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solnevik.cn.core.ApiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备标识，设备拒绝时返回空字符串
 */
public class PhoneUtils {

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) ApiManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws SecurityException, which the catch turns
            // into "".
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtils.e("获取IMEI失败：" + e.getMessage());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // Not wrapped in a try, so an exception here reaches the caller.
        String androidId = Settings.Secure.getString(ApiManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getMacFromHardware(Context context) {
        try {
            // If the system returns no interfaces, Collections.list throws and the catch returns
            // "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any case, is used; the first match returns at
                // once.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Two upper-case hex digits per byte joined by colons, e.g. bytes 2 and 0 give
                    // 02:00; if no wlan0 exists the method returns "".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LogUtils.e("获取MAC失败：" + e.getMessage());
        }
        return "";
    }
}
