/*
 * A screen with one button that sends a fixed "say hello" message to uid "user1" through the
 * XMPPService binder. The service is bound while the window has focus and unbound when focus is
 * lost. Presses while the service is unbound send nothing.
 */
package cn.mr.venus.xmpp.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;

import cn.mr.venus.BaseVenusActivity;
import cn.mr.venus.R;
import cn.mr.venus.xmpp.core.Smackable;
import cn.mr.venus.xmpp.core.XMPPService;

public class XMPPMessageActivity extends BaseVenusActivity implements
		View.OnClickListener {

	/**
	 * Binder proxy that is null until onServiceConnected runs and again after a disconnect.
	 */
	private Smackable xmppService;

	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

			xmppService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			xmppService = Smackable.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmpp_message);
		final Button sendMessage = (Button) this
				.findViewById(R.id.btn_send_message);
		sendMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_message:
			try {
				XMPPMessage message = new XMPPMessage();
				message.setUid("user1");
				message.setBody("say hello");
				// Without a bound service the click does nothing, and nothing is queued for later.
				if (xmppService != null) {
					xmppService.sendMessage(message);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Binding follows window focus, so the service is rebound each time the window regains
		// focus.
		if (hasFocus) {
			bindXmppService();
		} else {
			unbindXmppService();
		}
	}

	private void bindXmppService() {
		Intent intent = new Intent(getApplicationContext(), XMPPService.class);
		intent.setAction(Smackable.class.getName());
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbindXmppService() {
		unbindService(mConnection);
	}
}
