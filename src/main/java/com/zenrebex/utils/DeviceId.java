/*
 * Builds a device identifier once per process and caches it in a static field. AesCrypto uses it
 * as key material, so its stability decides whether stored encrypted values stay readable.
 */
package com.zenrebex.utils;

import android.os.Build;

import java.util.UUID;

class DeviceId {
    private static String deviceId = "";
    private static String seed = "";

    public static String getDeviceId(){
        // After the first call the cached value is returned, skipping the Build reads and the
        // reflection.
        if(deviceId != null && deviceId.length() > 0){
            return deviceId;
        }else {
            // pseudo id built from the lengths of build properties
            String pseudoId = "35" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build
                    .MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;
            try {
                // Reading SERIAL through reflection means any failure, including a missing field
                // or a null value, lands in the fallback branch.
                String serial = Build.class.getField("SERIAL").get(null).toString();
                // String.hashCode is fixed by the Java spec, so the same build properties and
                // serial give the same UUID on every run.
                deviceId = new UUID((long) pseudoId.hashCode(),
                        (long) serial.hashCode()).toString();
            } catch (Exception e) {
                //serial number not available - fallback
                deviceId = new UUID((long) pseudoId.hashCode(),
                        (long) "XdeQ2Dr4Xe6L".hashCode()).toString();
            }

            return deviceId;
        }
    }
}
