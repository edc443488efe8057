/*
 * Keeps small string values per key, each AES-encrypted, in three places: Android system settings,
 * a key-value file in a hidden directory on external storage, and the app's shared preferences.
 * saveValue encrypts once and writes all three copies. readValue tries settings, then the file,
 * then preferences, and decrypts the first non-empty value it finds. One lazily created instance
 * serves the whole process.
 */
package com.getui.gysdk.device;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.getui.gysdk.device.model.AppInfo;
import com.getui.gysdk.device.model.DeviceInfo;
import com.getui.gysdk.device.model.InfoCollector;
import com.getui.gysdk.utils.AesHelper;
import com.getui.gysdk.utils.KeyValueFile;

import java.io.File;
import java.util.HashMap;

public class DidStore {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DidStore instance;
    private Context context;
    private DeviceInfo deviceInfo;
    private AppInfo appInfo;

    private DidStore(Context context) {
        this.context = context;
        deviceInfo = InfoCollector.getDeviceInfo(context);
        appInfo = InfoCollector.getAppInfo(context);
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static DidStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DidStore.class) {
                if (instance == null) {
                    instance = new DidStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when all three sources are empty. Example: settings hold nothing, the storage
     * state is MEDIA_MOUNTED_READ_ONLY and the file has the key, so the file's value is decrypted
     * and preferences are never read.
     */
    public final synchronized String readValue(final String key) {
        //read from Settings
        String encrypted = Settings.System.getString(context.getContentResolver(), key);

        //fall back to the external file, then the preferences
        if (TextUtils.isEmpty(encrypted)) {
            boolean extStorageAvailable = false;

            String extStorage = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(extStorage) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorage)) {
                extStorageAvailable = true;
            }

            if (extStorageAvailable) {
                String auxDir = Environment.getExternalStorageDirectory() + File.separator + ".GidConfig";
                HashMap<String, String> fileValue = KeyValueFile.read(auxDir + File.separator + "gtdid.db", "UTF-8");
                //1. find it in ext storage
                encrypted = fileValue.get(key);
            }

            //2. find it in the sp
            if (TextUtils.isEmpty(encrypted)) {
                encrypted = context.getSharedPreferences("gt_sp", 0).getString(key, "");
            }

            if (TextUtils.isEmpty(encrypted)) {
                return null;
            }
        }

        // Must use the same key string as saveValue, or stored values cannot be decrypted.
        return AesHelper.decrypt("YOUR_AES_KEY", encrypted);
    }

    public final synchronized void saveValue(final String key, String value) {
        String encrypted = AesHelper.encrypt("YOUR_AES_KEY", value);
        // Empty cipher text is never stored, so readValue can treat an empty string as absent.
        if (!TextUtils.isEmpty(encrypted)) {
            saveToPreferences(key, encrypted);
            saveToExternal(key, encrypted);
            saveToSettings(key, encrypted);
        }
    }

    public final void saveToSettings(String key, String value) {
        // Any exception here, such as a missing settings permission, is swallowed; saveValue has
        // already written the other two copies by this point.
        try {
            Settings.System.putString(context.getContentResolver(), key, value);
        } catch (Exception e) {
        }
    }

    public static boolean saveToExternal(final String key, String value) {
        String extStorage = Environment.getExternalStorageState();
        // Writing needs MEDIA_MOUNTED, while readValue also reads read-only media. The whole file
        // is read, updated and rewritten, so other keys in it survive.
        if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
            String auxDir = Environment.getExternalStorageDirectory() + File.separator + ".GidConfig";
            String auxPath = auxDir + File.separator + "gtdid.db";
            HashMap<String, String> fileValue = KeyValueFile.read(auxPath, "UTF-8");
            fileValue.put(key, value);
            return KeyValueFile.write(auxPath, fileValue);
        }

        return false;
    }

    public final void saveToPreferences(String key, String value) {
        // apply() writes to disk asynchronously, but the in-memory value is visible to readers at
        // once.
        context.getSharedPreferences("gt_sp", 0).edit().putString(key, value).apply();
    }

}
