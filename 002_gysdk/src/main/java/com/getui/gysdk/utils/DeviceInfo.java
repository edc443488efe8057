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
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02x", b & 0xFF)).append(":");
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        return "02:00:00:00:00:00";
    }


    /**
     * 获取CPU ABI
     */
    public static String getCpuAbi() {
        String cpuAb = "";
        try {
            cpuAb = Build.CPU_ABI + "," + Build.CPU_ABI2;
            cpuAb = cpuAb.replace("[", "").replace("]", "");
        } catch (Exception localException) {
        }
        return cpuAb;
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
            ContextHolder contextHolder = new ContextHolder(context);
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
        } catch (Exception e) {
        }
        return bluetoothName;
    }

    public static String getSubscriberIdForSlot(int slot, Context context) {
        return (String) invokeTelephonyMethod(slot, "getSubscriberId", context);
    }

    public static String getSimSerialForSlot(int slot, Context context) {
        return (String) invokeTelephonyMethod(slot, "getSimSerialNumber", context);
    }

    public static int getSimIdForSlot(int slot, Context context) {
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver mContentResolver = context.getContentResolver();
        Cursor mCursor = null;
        try {
            mCursor = mContentResolver.query(uri, new String[]{"_id", "sim_id"}, "sim_id = ?", new String[]{String.valueOf(slot)}, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                return mCursor.getInt(mCursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return -1;
    }

    public static Object invokeTelephonyMethod(int simId, String predictedMethodName,
                                               Context mcontext) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
            Class<?> telephonyClass = telephonyManager.getClass();
            Class<?>[] parameter = getParamTypes(predictedMethodName);
            Method getSimID = telephonyClass.getMethod(predictedMethodName,
                    parameter);
            if (simId < 0) return null;
            Object[] obParameter = new Object[1];
            obParameter[0] = simId;
            Object ob_phone = getSimID.invoke(telephonyManager, obParameter);
            if (ob_phone != null) {
                return ob_phone;
            }
        } catch (Exception e) {
            e.toString();
            return null;
        }
        return null;
    }

    private static Class[] getParamTypes(String predictedMethodName) {
        Class<?>[] clazz = null;
        try {
            // 获取指定的方法
            Method[] method = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < method.length; i++) {
                if (predictedMethodName.equals(method[i].getName())) {
                    clazz = method[i].getParameterTypes();
                    if (clazz.length > 0) {
                        new StringBuilder().append(clazz.length).toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return clazz;
    }
}
