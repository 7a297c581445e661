/*
 * Android service that owns the XMPP session. On creation it takes the manager singleton, starts a
 * thread pool and registers two receivers, one for notification actions and one for connectivity
 * changes. connectAndLogin runs connect, register and login in that order on the pool. It holds
 * the service's lock while doing so, so two attempts never interleave. Service starts and
 * connectivity broadcasts both lead to connectAndLogin. onDestroy disconnects, unregisters the
 * receivers and shuts the pool down. Binding with the Smackable class name as the action returns
 * the manager's binder.
 */
package cn.mr.venus.xmpp.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.mr.venus.dto.MobileLoginUserDto;
import cn.mr.venus.utils.UIUtils;
import cn.mr.venus.xmpp.connect.XMPPClient;
import cn.mr.venus.xmpp.connect.XMPPConnectReceiver;
import cn.mr.venus.xmpp.packet.XMPPPacketReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP service, responsible for maintaining the XMPP connection and log-in.
 */
public class XMPPService extends Service {

	private static final String XMPP_HOST = "203.0.113.6";
	private static final int XMPP_PORT = 5222;
	/** The setting that points the app at an XMPP server of the runner's choosing; unset, the constants above. */
	public static final String HOST_PROPERTY = "venus.xmpp.host";
	public static final String PORT_PROPERTY = "venus.xmpp.port";

	private Smackable smackable;

	private BroadcastReceiver connectReceiver;
	private BroadcastReceiver notificationReceiver;
	private ExecutorService executorService;

	@Override
	public void onCreate() {
		super.onCreate();
		smackable = XMPPManager.getInstance(this);
		// Jobs submitted to this pool run on up to five threads.
		executorService = Executors.newScheduledThreadPool(5);
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
		unregisterReceiver();
		// shutdown rejects new submissions, while jobs already submitted may still run.
		executorService.shutdown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Only a start that finds no live connection triggers a connect, so repeated starts
			// while connected do nothing.
			if (!smackable.isConnected()) {
				connectAndLogin();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void registerReceiver() {
		// 通知监听
		notificationReceiver = new XMPPPacketReceiver(this);
		IntentFilter notificationIntentFilter = new IntentFilter();
		notificationIntentFilter.addAction("cn.mr.iwq.android.SHOW_NOTIFICATION");
		notificationIntentFilter.addAction("cn.mr.iwq.android.NOTIFICATION_CLICKED");
		notificationIntentFilter.addAction("cn.mr.iwq.android.NOTIFICATION_CLEARED");
		notificationIntentFilter.addAction("cn.mr.iwq.android.SHOW_MESSAGE");
		registerReceiver(notificationReceiver, notificationIntentFilter);

		// 网络连接监听
		connectReceiver = new XMPPConnectReceiver(this);
		IntentFilter connectIntentFilter = new IntentFilter();
		connectIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectReceiver, connectIntentFilter);
	}

	private void unregisterReceiver() {
		if (notificationReceiver != null) {
			// Each receiver is unregistered only if it was created.
			unregisterReceiver(notificationReceiver);
		}
		if (connectReceiver != null) {
			unregisterReceiver(connectReceiver);
		}
	}

	public void connectAndLogin() {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// Locking on the service serialises pooled jobs, so two triggers cannot run
				// connect, register and login against the shared connection at once.
				synchronized (XMPPService.this) {

					// 连接xmpp服务器
					Log.i("thom", "xmppservice login xmpp");
					XMPPClient client = new XMPPClient();
					// System properties take precedence over the built-in host and port;
					// Integer.getInteger falls back to the default when the property is missing or
					// is not a valid integer.
					client.setXmppHost(System.getProperty(HOST_PROPERTY, XMPP_HOST));
					client.setXmppPort(Integer.getInteger(PORT_PROPERTY, XMPP_PORT));

					// 采用设备的IMEI号加上用户的userId作为设备的唯一标识
					String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId();
					MobileLoginUserDto userInfo = UIUtils.getContext().getUserInfo();
					if (userInfo != null) {
						// The username joins the user id and the device id with '#'; for example,
						// user 7 on device id 123 becomes "7#123". Without user info, a fixed id
						// and password are used instead.
						client.setUsername(userInfo.getUserId() + "#" + deviceId);
						client.setPassword("password");
					} else {
						client.setUsername("222" + "#" + deviceId);
						client.setPassword("123");
					}

					try {
						Log.i("thom", "xmppservice connect " + client.getXmppHost());
						// The order matters because register and login use the connection that
						// connect builds. A RemoteException from any step skips the steps after
						// it.
						smackable.connect(client);
						Log.i("thom", "xmppservice register " + client.getUsername());
						smackable.register(client);
						Log.i("thom", "xmppservice login " + client.getUsername());
						smackable.login(client);
						Log.i("thom", "xmppservice login end");
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	public void disconnect() {
		try {
			smackable.disconnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Any other action, or a manager that is missing, gets null, so the bind yields no
		// interface.
		if (Smackable.class.getName().equals(intent.getAction())) {
			if (smackable != null) {
				return smackable.asBinder();
			}
		}
		return null;
	}

}
