/*
 * Lazy, cached lookup. Each public getter maps to a type number from 0 to 3 and calls get with an
 * optional argument. get queries the provider only on the first use of a (type, argument) key and
 * registers exactly one observer for that URI. Later calls return the cached value, null included,
 * until onIdentifierChange stores a fresh query result.
 */
package identifier.sdk;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device identifiers from the identifier content provider
 * (content://identifier.provider/&lt;type&gt;[/&lt;appId&gt;], column "value"). Each value read is kept,
 * and an IdentifierObserver per (type, appId) reads it again when the provider reports a change.
 */
public class IdentifierClient {
	public static final String AUTHORITY = "identifier.provider";
	private static final int TYPE_NAME = 0;
	private static final int TYPE_ID = 1;
	private static final int TYPE_KEY = 2;
	private static final int TYPE_TOKEN = 3;
	public static IdentifierClient instance;
	private Context context;
	private Map<String, String> values = new HashMap<>();

	private IdentifierClient(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context, so the singleton holds no activity; a context passed on later
	 * calls is ignored.
	 */
	public static IdentifierClient getInstance(Context context) {
		if (instance == null) {
			instance = new IdentifierClient(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Only checks that a client for the authority can be acquired, and closes it straight away.
	 */
	public boolean isSupported() {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
		if (client == null) {
			return false;
		}
		client.close();
		return true;
	}

	public String getIdentifierName() {
		return get(TYPE_NAME, null);
	}

	public String getIdentifier(String appId) {
		return get(TYPE_ID, appId);
	}

	public String getIdentifierByKey(String key) {
		return get(TYPE_KEY, key);
	}

	public String getIdentifierToken() {
		return get(TYPE_TOKEN, null);
	}

	public void onIdentifierChange(int idType, String appId) {
		values.put(idType + "/" + appId, query(idType, appId));
	}

	private String get(int idType, String appId) {
		// Example: getIdentifier("abc") uses the key "1/abc", and getIdentifierName uses "0/null".
		String key = idType + "/" + appId;
		// Uses containsKey rather than a null check, so a null result stays cached and is not
		// queried again.
		if (!values.containsKey(key)) {
			values.put(key, query(idType, appId));
			// With false, only changes to this exact URI are reported, not changes to its
			// descendants.
			context.getContentResolver().registerContentObserver(uri(idType, appId), false, new IdentifierObserver(this, idType, appId));
		}
		return values.get(key);
	}

	private static Uri uri(int idType, String appId) {
		// Example: type 1 with "abc" ends in "/1/abc", while a null argument adds no last segment.
		return Uri.parse("content://" + AUTHORITY + "/" + idType + (appId == null ? "" : "/" + appId));
	}

	private String query(int idType, String appId) {
		Cursor cursor = context.getContentResolver().query(uri(idType, appId), null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row counts. No row gives null, a missing value column throws
			// IllegalArgumentException, and the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("value")) : null;
		} finally {
			cursor.close();
		}
	}
}
