/*
 * Persists SDK settings as string key/value rows in table r, where key is the primary key, and
 * reads them back with an empty or missing value replaced by a caller default. Construction seeds
 * a fixed set of defaults, but only when no non-empty version row exists, so stored settings
 * survive later constructions. Writes come in three kinds: insert adds a new key only, replace
 * adds or overwrites, and update changes an existing key only. Read failures fall back to the
 * default or an empty map, and write failures are caught and dropped, with remove printing the
 * stack trace.
 */
package com.getui.gysdk.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gysdk.util.StreamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigDao extends BaseDao {

    /**
     * Each construction rebuilds this default map, and initDefaults decides whether any of it is
     * written.
     */
    public ConfigDao(DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
        // 初始化默认配置
        Map<String, String> defaultArgs = new HashMap<>();
        // sdk 版本
        defaultArgs.put("version", "GY-1.0.0.0");
        // 上次请求配置的时间
        defaultArgs.put("sdk.gy.config.last.time", "0");
        // 拉取配置的时间间隔
        defaultArgs.put("sdk.gy.config.interval", "43200000");
        // 验证次数
        defaultArgs.put("sdk.gy.verify.count", String.valueOf(20));
        // 验证请求次数
        defaultArgs.put("sdk.gy.verify.request.count", String.valueOf(0));
        // BI请求间隔
        defaultArgs.put("sdk.gy.verify.bi.interval", String.valueOf(5));
        // BI下次请求时间
        defaultArgs.put("sdk.gy.verify.bi.next.request.time", String.valueOf(0));
        // 短信请求间隔
        defaultArgs.put("sdk.gy.verify.sms.interval", String.valueOf(5));
        // 短信下次请求时间
        defaultArgs.put("sdk.gy.verify.sms.next.request.time", String.valueOf(0));
        // 短信模板
        defaultArgs.put("sdk.gy.sms.template", "");
        // 明天零点时间
        defaultArgs.put("sdk.gy.tomorrow.zero.time", String.valueOf(0));
        // 注册间隔
        defaultArgs.put("sdk.gy.register.interval", "86400");
        // 上次sdk注册时间
        defaultArgs.put("sdk.gy.last.register.time", "0");
        // 拉取密钥域名
        defaultArgs.put("sdk.gy.fetch.key.host", "https://service.example/");
        // 业务域名
        defaultArgs.put("sdk.gy.business.host", "https://service.example/");
        // 配置标记
        defaultArgs.put("sdk.gy.config.tag", "");

        initDefaults(defaultArgs);
    }

    private void initDefaults(Map<String, String> defaults) {
        // The version row is the marker. getString returns the given "" when that row is absent or
        // empty, and only then is the whole set inserted. A key that already exists makes its
        // insert fail rather than overwrite, so values already stored are kept.
        if ("".equals(getString("version", ""))) {
            List<ContentValues> cvs = new ArrayList<>();
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                cvs.add(buildValues(entry.getKey(), entry.getValue()));
            }
            // batch insert
            helper.insertBatch("r", cvs);
        }
    }

    /**
     * Adds the row only if the key is new. On a clash with the primary key the insert fails and
     * the stored value stays as it was.
     */
    public final void insertValue(String name, String value) {
        try {
            helper.insert("r", buildValues(name, value));
        } catch (Exception e) {
        }
    }

    /**
     * REPLACE removes any row with the same key and then inserts, so this both creates and
     * overwrites. It stores the handle in helper.database, the field the helper's own methods also
     * reuse. If setTransactionSuccessful is not reached, ending the transaction rolls the change
     * back.
     */
    private void replaceValue(String name, String value) {
        try {
            ContentValues values = buildValues(name, value);
            helper.database = helper.getWritableDatabase();
            helper.database.beginTransaction();
            try {
                helper.database.replace("r", null, values);
                helper.database.setTransactionSuccessful();
            } catch (Throwable e) {
            } finally {
                DatabaseHelper.endTransaction(helper.database);
            }
        } catch (Exception e) {
        }
    }

    public final void putString(String name, String value) {
        replaceValue(name, value);
    }

    /**
     * Numbers are stored as decimal text. For example, putInt(k, 20) stores "20", and callers must
     * parse what getString returns.
     */
    public final void putInt(String name, int value) {
        replaceValue(name, String.valueOf(value));
    }

    public final void putLong(String name, long value) {
        replaceValue(name, String.valueOf(value));
    }

    /**
     * Every entry is replaced inside a single transaction, so the entries commit together. An
     * empty map commits nothing.
     */
    public final void putAll(Map<String, String> defaults) {
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                database.replace("r", null, buildValues(entry.getKey(), entry.getValue()));
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Throwable e) {
        }
    }

    /**
     * Only changes an existing row. For an unknown key, key = ? matches nothing and no row is
     * created.
     */
    public final void updateValue(String name, String value) {
        try {
            ContentValues values = buildValues(name, value);
            helper.database = helper.getWritableDatabase();
            helper.database.beginTransaction();
            try {
                helper.database.update("r", values, "key = ?", new String[]{name});
                helper.database.setTransactionSuccessful();
            } catch (Throwable e) {
            } finally {
                DatabaseHelper.endTransaction(helper.database);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up one row by exact key through the helper's single-column query. It returns "" when
     * the row is missing, the cursor is null or any step throws, and the finally block closes the
     * cursor on every path.
     */
    private String getValue(String key) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = helper.query("r", new String[]{"key"}, new String[]{key}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return value;
    }

    /**
     * An empty stored value and a missing row both give defaultValue, so "" can never be read
     * back. For example, sdk.gy.sms.template is seeded as "", so it reads as whatever default the
     * caller passes.
     */
    public final String getString(String key, String defaultValue) {
        try {
            String result = getValue(key);
            if (TextUtils.isEmpty(result)) {
                return defaultValue;
            }
            return result;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public final Map<String, String> getAll() {
        Map<String, String> configs = new HashMap<>();
        Cursor cursor = null;
        try {
            // Raw query over every row. Keys cannot repeat in the map because key is the table's
            // primary key.
            cursor = helper.query("SELECT * FROM r");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    configs.put(key, value);
                }
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return configs;
    }

    public final void remove(String key) {
        try {
            // The helper opens the database and begins the transaction outside its own try, so
            // those failures end up in this catch.
            helper.delete("r", new String[]{"key"}, new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ContentValues buildValues(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("key", name);
        values.put("value", value);
        return values;
    }
}
