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
        super();
        this.helper = databaseHelper;
    }

    public final void save(ConfigInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put("sid", info.text);
            // expire is stored as text, but the INTEGER column's affinity turns numeric text into
            // an integer, so load can read it back with getLong.
            values.put("expire", String.valueOf(info.timeMillis));
            values.put("etype", info.extraText);
            values.put("key", info.tag);
            helper.insert("k", values);
        } catch (Exception e) {
            e.toString();
        }
    }

    public final ConfigInfo load() {
        ConfigInfo configInfo = new ConfigInfo();
        Cursor mMemberCursor = null;
        try {
            // Only the newest row (highest kid) is consulted; older rows are never read.
            mMemberCursor = helper.query("k", null, null, "kid" + " " + "DESC");
            if (mMemberCursor != null && mMemberCursor.getCount() > 0) {
                mMemberCursor.moveToFirst();
                long expireTime = mMemberCursor.getLong(mMemberCursor.getColumnIndexOrThrow("expire"));
                // expire is absolute wall-clock millis, and a key is still valid at exactly its
                // expire time. Once expired, only rows with that same expire value are deleted.
                if (System.currentTimeMillis() <= expireTime) {
                    configInfo.text = (mMemberCursor.getString(mMemberCursor.getColumnIndexOrThrow("sid")));
                    configInfo.timeMillis = (mMemberCursor.getLong(mMemberCursor.getColumnIndexOrThrow("expire")));
                    configInfo.extraText = (mMemberCursor.getString(mMemberCursor.getColumnIndexOrThrow("etype")));
                    configInfo.tag = (mMemberCursor.getString(mMemberCursor.getColumnIndexOrThrow("key")));
                } else {
                    // remove the expired entries
                    helper.delete("k", new String[]{"expire"}, new String[]{String.valueOf(expireTime)});
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            StreamUtils.closeQuietly(mMemberCursor);
        }
        // When nothing valid is found, a new, unfilled ConfigInfo is returned, never null.
        return configInfo;
    }

}
