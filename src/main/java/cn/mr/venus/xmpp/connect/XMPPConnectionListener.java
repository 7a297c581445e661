/*
 * Only logs each connection event under one tag and takes no other action, so any other reaction
 * to these events has to be added in these callbacks.
 */
package cn.mr.venus.xmpp.connect;

import android.util.Log;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Logs the state of the XMPP connection. Smack's reconnection manager does the reconnecting.
 */
public class XMPPConnectionListener implements ConnectionListener {

	private static final String TAG = XMPPConnectionListener.class.getSimpleName();

	@Override
	public void connectionClosed() {
		Log.i(TAG, "connection closed");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Errors are logged with their exception, so the stack trace reaches the log.
		Log.e(TAG, "connection closed on error", e);
	}

	@Override
	public void reconnectingIn(int seconds) {
		// The count is the delay in seconds before the next attempt.
		Log.i(TAG, "reconnecting in " + seconds + " s");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i(TAG, "reconnected");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e(TAG, "reconnection failed", e);
	}
}
