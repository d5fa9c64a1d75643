/*
 * Stand-in for the MSA OAID SDK (not served by any Maven registry): answers OnSupport at once
 * with an IdSupplier whose OAID is a stable id for this device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.Charset;
import java.util.UUID;

public class MdidSdkHelper {

    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
        final String oaid = UUID.nameUUIDFromBytes(device.getBytes(Charset.forName("UTF-8"))).toString();
        // Always reports support and hashes ANDROID_ID plus FINGERPRINT, unlike the real SDK's
        // vendor-supplied OAID.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
    }
}
