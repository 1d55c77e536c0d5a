package kg.mobileapps.baraktar.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Runs server registration off the UI thread, because register() blocks on network calls and on
 * retry sleeps of up to about 40 seconds.
 */
public class RegistrationOnServerTask extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final String regId;
	private final String appId;

	public RegistrationOnServerTask(Context context, String regId, String appId) {
		this.context = context;
		this.regId = regId;
		this.appId = appId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		boolean registered = GCMServerUtilities.register(context, regId, appId);
		// At this point all attempts to register with the app
		// server failed, so we need to unregister the device
		// from GCM.
		if (!registered) {
			GCMRegistrar.unregister(context);
		}
		return null;
	}

}
