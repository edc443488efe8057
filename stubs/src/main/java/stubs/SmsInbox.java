/*
 * Stand-in for the device's SMS store (content://sms), which Robolectric lacks. Whoever plays the
 * phone network delivers a message with deliver(...); it is stored and content://sms/inbox is
 * notified, as the platform does when an SMS arrives.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class SmsInbox extends ContentProvider {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final List<String[]> messages = new ArrayList<>();

    public static void deliver(Context context, String from, String body) {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        context.getContentResolver().insert(INBOX, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Newest message first. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Projection, selection and sort order are ignored, and every stored message is returned
        // with only address and body columns. The platform SMS provider applies the projection and
        // selection it is given.
        MatrixCursor cursor = new MatrixCursor(new String[]{"address", "body"});
        for (int i = messages.size() - 1; i >= 0; i--) {
            cursor.addRow(messages.get(i));
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (this) {
            messages.add(new String[]{values.getAsString("address"), values.getAsString("body")});
        }
        Uri message = Uri.withAppendedPath(INBOX, String.valueOf(messages.size()));
        getContext().getContentResolver().notifyChange(message, null);
        return message;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
