/*
 * A content observer that, on each change notification, asks its client to refresh the identifier
 * for the type and app id it was built with, and logs an error if the client is null.
 */
package identifier.sdk;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {
	private static final String TAG = "VMS_IDLG_SDK_Observer";
	private IdentifierClient identifierClient;
	private int idType;
	private String appId;

	public IdentifierObserver(IdentifierClient client, int idType, String appId) {
		// A null Handler makes onChange run on the thread that delivers the notification instead
		// of being posted.
		super(null);
		identifierClient = client;
		this.idType = idType;
		this.appId = appId;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (identifierClient != null) {
			identifierClient.onIdentifierChange(idType, appId);
		} else {
			Log.e(TAG, "identifierClient is null");
		}
	}
}
