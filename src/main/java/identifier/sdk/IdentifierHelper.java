/*
 * Static shortcuts that look up the shared IdentifierClient for the given context on every call
 * and forward to it, so callers hold no client reference and get exactly what the client returns.
 */
package identifier.sdk;

import android.content.Context;

public class IdentifierHelper {
	public static String getIdentifier(Context context, String appId) {
		return IdentifierClient.getInstance(context).getIdentifier(appId);
	}

	public static boolean isSupported(Context context) {
		return IdentifierClient.getInstance(context).isSupported();
	}

	public static String getIdentifierName(Context context) {
		return IdentifierClient.getInstance(context).getIdentifierName();
	}

	public static String getIdentifierByKey(Context context, String key) {
		return IdentifierClient.getInstance(context).getIdentifierByKey(key);
	}

	public static String getIdentifierToken(Context context) {
		return IdentifierClient.getInstance(context).getIdentifierToken();
	}
}
