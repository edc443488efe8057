/*
 * Opens the SQLite file gy.db through one process-wide helper, creates the config table r and the
 * session key table k, and runs each insert, delete and query inside a transaction. The database
 * field keeps the last handle opened and is shared with ConfigDao, which writes through it
 * directly. The query methods return open cursors that the caller must close. Any schema version
 * change, up or down, drops both tables and recreates them empty.
 */
package com.getui.gysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this number makes the framework call onUpgrade or onDowngrade on existing installs,
     * and both of those discard all stored rows.
     */
    private static final int VERSION = 1;
    private static DatabaseHelper instance;
    /**
     * Holds whichever handle was opened last. It is package-private so ConfigDao can assign and
     * use it, and close() acts on it.
     */
    SQLiteDatabase database = null;

    /**
     * Passing the application context keeps the singleton from holding on to a shorter-lived
     * context such as an activity.
     */
    private DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "gy.db",
                null, VERSION);
    }

    /**
     * Only the context from the first call is used. Later calls return the same helper whatever
     * context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both tables are created in one transaction. If either statement throws, nothing is
        // committed and the error is swallowed.
        try {
            sqLiteDatabase.beginTransaction();
            // 创建基本配置表
            StringBuffer configSql = new StringBuffer();
            // Table r: a text key that is the primary key, so each setting has exactly one row,
            // and a text value.
            configSql
                    .append("CREATE TABLE IF NOT EXISTS")
                    .append(" ")
                    .append("r")
                    .append("(")
                    .append("key")
                    .append(" ")
                    .append("TEXT PRIMARY KEY,")
                    .append("value").append(" ")
                    .append("TEXT")
                    .append(")");
            sqLiteDatabase.execSQL(configSql.toString());

            // 创建会话密钥表
            StringBuffer sessionSql = new StringBuffer();
            // Table k: kid auto-increments, so a later insert gets a higher kid, which
            // SessionKeyDao relies on to find the newest record.
            sessionSql
                    .append("CREATE TABLE IF NOT EXISTS")
                    .append(" ")
                    .append("k")
                    .append("(")
                    .append("kid").append(" ")
                    .append("INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append("sid").append(" ")
                    .append("TEXT,")
                    .append("expire").append(" ")
                    .append("INTEGER,")
                    .append("etype").append(" ")
                    .append("TEXT,")
                    .append("key").append(" ")
                    .append("TEXT")
                    .append(")");
            sqLiteDatabase.execSQL(sessionSql.toString());

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransaction(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                          int newVersion) {
        // Dropping and recreating loses every setting and session key. ConfigDao then reseeds
        // defaults the next time it is constructed.
        sqLiteDatabase
                .execSQL("DROP TABLE IF EXISTS r");
        sqLiteDatabase
                .execSQL("DROP TABLE IF EXISTS k");
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The arguments are swapped but onUpgrade ignores them, so a downgrade also wipes and
        // rebuilds both tables.
        onUpgrade(db, newVersion, oldVersion);
    }

    /**
     * SQLiteDatabase.insert reports a constraint clash by returning -1 rather than throwing, so a
     * duplicate key leaves the existing row unchanged.
     */
    public final void insert(String tableName, ContentValues contentValues) {
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            database.insert(tableName, null, contentValues);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Each row has its own try, so a failing row is skipped while the others still commit in the
     * same transaction.
     */
    public final void insertBatch(String tableName, List<ContentValues> values) {
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            for (ContentValues contentValues : values) {
                try {
                    database.insert(tableName, null, contentValues);
                } catch (Exception e) {
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Deletes rows where columns[0] equals values[0]; values must hold exactly one value for the
     * single placeholder. Opening the database and starting the transaction sit outside the try, so
     * those failures reach the caller.
     */
    public final void delete(String tableName, String[] columns, String[] values) {
        database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(tableName, columns[0] + " = ?", values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransaction(database);
        }
    }

    /**
     * Skips a null handle, which happens when no database was ever opened.
     */
    static void endTransaction(SQLiteDatabase db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public void close() {
        try {
            database.close();
        } catch (Throwable e) {
        }
    }

    /**
     * <p>
     * 执行原始SQL查询
     * </p>
     */
    public final Cursor query(String sql) {
        // The transaction ends without being marked successful, which is harmless because only a
        // read runs. The cursor stays open for the caller to close. A rawQuery failure returns
        // null, while failures opening the database or beginning the transaction reach the caller.
        Cursor cursor = null;
        database = getReadableDatabase();
        database.beginTransaction();
        try {
            cursor = database.rawQuery(sql, null);
        } catch (Throwable e) {
        } finally {
            // 结束事务
            endTransaction(database);
        }
        return cursor;
    }

    /**
     * 生成带占位符的SQL条件
     *
     * @param columns 字段
     * @param size 条件个数
     * @return SQL条件
     */
    private static String buildWhereClause(String[] columns, int size) {
        // With one column the name repeats, joined by or: columns {"key"} and size 3 give " key = ?
        // or key = ? or key = ?". With several columns each is used once, joined by and, so size
        // must not exceed columns.length.
        StringBuffer sb = new StringBuffer(" ");
        // 如果数组长度为1，则默认采用or
        if (columns.length == 1) {
            for (int i = 0; i < size; i++) {
                sb.append(columns[0] + " = ?");
                if (i < size - 1) {
                    sb.append(" or ");
                }
            }
        } else {// 否则使用and
            for (int i = 0; i < size; i++) {
                sb.append(columns[i] + " = ?");
                if (i < size - 1) {
                    sb.append(" and ");
                }
            }
        }

        return sb.toString();
    }

    /**
     * <p>
     * 根据条件查询
     * </p>
     */
    public final Cursor query(String tableName, String[] columns, String[] values,
                              String order) {
        // If columns is null, every row is returned. One column with one value gives a single
        // equality, and one column with several values gives OR over that column. Several columns
        // give AND, binding only the first columns.length entries of values. Any failure returns
        // null.
        Cursor cursor = null;
        database = getReadableDatabase();
        database.beginTransaction();
        try {
            if (columns == null) {
                cursor = database.query(tableName, null, null, null, null,
                        null, order);
            } else {
                if (columns.length == 1) {
                    if (values.length == 1) {
                        // Single column and single value: a plain equality, so a key lookup
                        // matches at most one row in table r.
                        cursor = database.query(tableName, null, columns[0]
                                + " = ? ", values, null, null, order);
                    } else {
                        cursor = database.query(tableName, null,
                                buildWhereClause(columns, values.length),
                                Arrays.copyOf(values, values.length), null, null, order);
                    }
                } else {
                    // With several columns, Arrays.copyOf trims values to columns.length, or pads
                    // it with nulls when values is shorter.
                    cursor = database.query(tableName, null,
                            buildWhereClause(columns, columns.length), Arrays.copyOf(values, columns.length),
                            null, null, order);
                }
            }
            // Marked successful even though only a read ran. A failure in any branch skips this
            // line and returns null.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            endTransaction(database);
        }
        return cursor;
    }
}
