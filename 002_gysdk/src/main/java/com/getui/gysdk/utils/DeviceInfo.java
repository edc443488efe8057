/*
 * Collects device and SIM identifiers through static helpers. Most of them swallow failures and
 * return an empty string, a fallback value or -1 instead of throwing. Telephony values come from
 * TelephonyManager, and an IMEI or IMSI that is empty or all zeros is rejected. Per-slot values
 * come from looking up a TelephonyManager method by name through reflection and calling it with
 * the slot number, while getSimIdForSlot reads a row id from the telephony siminfo provider.
 */
package com.getui.gysdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 用来各获取各项信息
 */
public final class DeviceInfo {

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            // An IMEI that is empty, masked with '*', or made only of zeros is treated as absent;
            // for "000000000000000", countZeros equals the length.
            if (TextUtils.isEmpty(imei) || imei.contains("*")
                    || countZeros(imei) == imei.length()) {
                return "";
            }
            return imei;
        } catch (Exception localException) {
        }
        return "";
    }

    /**
     * 获取IMSI
     */
    public static String getImsi(Context context) {
        String imsi = "";
        try {
            TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (manager == null) {
                return imsi;
            }
            imsi = manager.getSubscriberId();

            // Same rule as for the IMEI except that masking is not checked: an empty or all-zero
            // IMSI gives an empty string.
            if (!TextUtils.isEmpty(imsi) && countZeros(imsi) != imsi.length()) {
                return imsi;
            }
            return "";
        } catch (Exception localException) {
        }
        return imsi;
    }


    /**
     * 获取android_id
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = "";
        try {
            // An error here leaves the empty default in place.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return androidId;
    }


    /**
     * 获取wlan0的MAC地址，失败时返回02:00:00:00:00:00
     *
     * @return
     */
    public static String getMacAddress() {
        try {
            // Only the interface named wlan0 counts, and its bytes become lowercase
            // colon-separated hex; for example, {0x0A, 0x1B} gives "0a:1b". A wlan0 without a
            // hardware address returns an empty string, while a missing wlan0 or an error returns
            // the fixed fallback below.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02x", b & 0xFF)).append(":");
                }

                if (mac.length() > 0) {
                    // Removes the colon left after the last byte.
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 获取CPU ABI
     */
    public static String getCpuAbi() {
        String cpuAbi = "";
        try {
            // Joins the primary and secondary ABI with a comma and strips any square brackets; for
            // example, "arm64-v8a,armeabi".
            cpuAbi = Build.CPU_ABI + "," + Build.CPU_ABI2;
            cpuAbi = cpuAbi.replace("[", "").replace("]", "");
        } catch (Exception localException) {
        }
        return cpuAbi;
    }


    private static int countZeros(String imei) {
        int zeroCount = 0;
        for (int i = 0; i < imei.length(); ++i) {
            if (imei.charAt(i) == '0') ++zeroCount;
        }
        return zeroCount;
    }

    /**
     * 获取蓝牙名字
     */
    public static String getBluetoothName(Context context) {
        String bluetoothName = "";
        try {
            // Any exception keeps the empty default name.
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
        }
        return bluetoothName;
    }

    public static String getSubscriberIdForSlot(int slot, Context context) {
        // The result is cast to String; invokeTelephonyMethod returns null when the method cannot
        // be found or called, and null passes the cast.
        return (String) invokeTelephonyMethod(slot, "getSubscriberId", context);
    }

    public static String getSimSerialForSlot(int slot, Context context) {
        return (String) invokeTelephonyMethod(slot, "getSimSerialNumber", context);
    }

    public static int getSimIdForSlot(int slot, Context context) {
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Looks for the row whose sim_id equals the slot and returns its _id column. No row, a
            // null cursor or a query error gives -1, and a non-null cursor is closed on every
            // path.
            cursor = resolver.query(uri, new String[]{"_id", "sim_id"}, "sim_id = ?", new String[]{String.valueOf(slot)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static Object invokeTelephonyMethod(int simId, String methodName,
                                               Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Below API 21 no lookup happens and null is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
            Class<?> telephonyClass = telephonyManager.getClass();
            // Parameter types come from getParamTypes, and the call always passes the slot as the
            // only argument, so a method whose signature does not accept one int fails inside the
            // try and yields null.
            Class<?>[] parameter = getParamTypes(methodName);
            Method method = telephonyClass.getMethod(methodName,
                    parameter);
            // A negative slot returns null, but only after the method lookup; lookup failures also
            // end in null through the catch.
            if (simId < 0) return null;
            Object[] obParameter = new Object[1];
            obParameter[0] = simId;
            Object result = method.invoke(telephonyManager, obParameter);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Scans TelephonyManager's declared methods in reflection order. It stops at the first method
     * with that name that has parameters; otherwise it returns the empty types of the last
     * zero-parameter match, or null when no method has that name.
     */
    private static Class[] getParamTypes(String methodName) {
        Class<?>[] paramTypes = null;
        try {
            // 获取指定的方法
            Method[] methods = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methodName.equals(methods[i].getName())) {
                    paramTypes = methods[i].getParameterTypes();
                    if (paramTypes.length > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return paramTypes;
    }
}
