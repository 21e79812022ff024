/* Stand-in for the device's identifier content provider (authority "identifier.provider"): it makes
   each value once, keeps it, and on update() takes a new one and notifies. */
package device.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IdentifierProvider extends ContentProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String value = values.get(uri.getPath());
        if (value == null) {
            value = UUID.randomUUID().toString();
            values.put(uri.getPath(), value);
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    /**
     * The device changes the value: the one in "value", or a new one.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String value = contentValues == null ? null : contentValues.getAsString("value");
        values.put(uri.getPath(), value == null ? UUID.randomUUID().toString() : value);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
