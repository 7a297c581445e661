/*
 * Reacts to connectivity broadcasts by driving the owning XMPP service: an active network that
 * reports connected starts a connect-and-login, and no active network at all starts a disconnect.
 */
package cn.mr.venus.xmpp.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.mr.venus.xmpp.core.XMPPService;

/**
 * 网络连接监听
 */
public class XMPPConnectReceiver extends BroadcastReceiver {

	private XMPPService xmppService;

	public XMPPConnectReceiver(XMPPService xmppService) {
		this.xmppService = xmppService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		Log.d("thom", "xmpp connectivity receive");

		// A non-null network that is not yet connected falls through with no call, so that
		// broadcast neither connects nor disconnects.
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				xmppService.connectAndLogin();
			}
		} else {
			xmppService.disconnect();
		}
	}

}
