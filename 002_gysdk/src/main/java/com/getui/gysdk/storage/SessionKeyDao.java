/*
 * Appends session key records to table k and reads back the newest one, returning its fields only
 * while its expiry time has not passed.
 */
package com.getui.gysdk.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.getui.gysdk.net.ConfigInfo;
import com.getui.gysdk.util.StreamUtils;

/**
 * 描述：会话密钥表
 */
public final class SessionKeyDao extends BaseDao {
    public SessionKeyDao(DatabaseHelper databaseHelper) {
        this.helper = databaseHelper;
    }

    public final void save(ConfigInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put("sid", info.sid);
            // The expiry is written as text into an INTEGER column, and SQLite's type affinity
            // stores numeric text as an integer, so getLong reads it back.
            values.put("expire", String.valueOf(info.expire));
            values.put("etype", info.etype);
            values.put("key", info.key);
            helper.insert("k", values);
        } catch (Exception e) {
        }
    }

    public final ConfigInfo load() {
        ConfigInfo session = new ConfigInfo();
        Cursor cursor = null;
        try {
            // Sorting by kid descending puts the most recently saved record first, and only that
            // row is examined.
            cursor = helper.query("k", null, null, "kid" + " " + "DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long expireTime = cursor.getLong(cursor.getColumnIndexOrThrow("expire"));
                // expire is an absolute time in milliseconds. With expire 1000, a clock reading of
                // 999 or 1000 returns the record, while 1001 deletes it and returns an empty
                // ConfigInfo.
                if (System.currentTimeMillis() <= expireTime) {
                    session.sid = cursor.getString(cursor.getColumnIndexOrThrow("sid"));
                    session.expire = cursor.getLong(cursor.getColumnIndexOrThrow("expire"));
                    session.etype = cursor.getString(cursor.getColumnIndexOrThrow("etype"));
                    session.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                } else {
                    // remove the expired entries
                    helper.delete("k", new String[]{"expire"}, new String[]{String.valueOf(expireTime)});
                }
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
        return session;
    }

}
