/*
 * Keeps one process-wide Smack XMPP connection and implements the Smackable operations on it.
 * connect builds that connection on first use from the client's host and port, then opens it.
 * register sends an in-band registration IQ, and login authenticates and attaches the connection
 * and message listeners. sendMessage sends a chat message and records it through a content
 * provider. The connection is a static field shared by all callers and is cleared only by
 * disconnect, after which the next connect builds a new one. register, login and sendMessage use
 * the connection that connect built, so connect has to run first, and asBinder wraps the singleton
 * in a Stub for binding.
 */
package cn.mr.venus.xmpp.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import cn.mr.venus.xmpp.connect.XMPPClient;
import cn.mr.venus.xmpp.connect.XMPPConnectionListener;
import cn.mr.venus.xmpp.message.XMPPMessage;
import cn.mr.venus.xmpp.notification.XMPPNotificationIQProvider;
import cn.mr.venus.xmpp.packet.MessagePacketListener;
import cn.mr.venus.xmpp.packet.RegisterPacketListener;
import cn.mr.venus.xmpp.storage.XMPPMessageProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理XMPP基本功能
 */
public class XMPPManager implements Smackable {
	/**
	 * Being static, it is shared by every caller in the process; null means it has not been built
	 * yet or disconnect has torn it down.
	 */
	private static XMPPConnection connection;

	/**
	 * Double-checked locking with volatile lets other threads see a fully built instance. Only the
	 * context from the first getInstance call is kept, and later calls ignore their argument.
	 */
	private static volatile XMPPManager instance = null;
	private Context context;

	private XMPPManager(Context context) {
		this.setContext(context);
	}

	public static XMPPManager getInstance(Context context) {
		if (instance == null) {
			synchronized (XMPPManager.class) {
				if (instance == null) {
					instance = new XMPPManager(context);
				}
			}
		}
		return instance;
	}

	private void buildConnection(XMPPClient xmppClient) {
		// When a connection already exists this does nothing, so a later connect with a different
		// host or port reuses the old connection. A null client leaves the connection unbuilt.
		if (connection == null && xmppClient != null) {
			ConnectionConfiguration configuration = new ConnectionConfiguration(xmppClient
					.getXmppHost(), xmppClient.getXmppPort());
			// TLS is required and SASL authentication is enabled, with the trust store taken from
			// a file on the device.
			configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			configuration.setSASLAuthenticationEnabled(true);
			configuration.setCompressionEnabled(false);
			configuration.setReconnectionAllowed(true);

			configuration.setTruststorePath("/system/etc/security/cacerts.bks");
			configuration.setTruststorePassword("changeit");
			configuration.setTruststoreType("bks");
			connection = new XMPPConnection(configuration);
		}
	}

	@Override
	public void connect(XMPPClient xmppClient) throws RemoteException {
		buildConnection(xmppClient);
		try {
			// An open connection is closed and reopened rather than kept, so each connect on a
			// live connection goes through a fresh handshake.
			if (isConnected()) {
				connection.disconnect();
				connection.connect();
			} else {
				connection.connect();
			}

			// Add the XMPP IQ Provider
			ProviderManager.getInstance().addIQProvider(
					"notification",
					"androidpn:iq:notification",
					new XMPPNotificationIQProvider());

		} catch (XMPPException e) {
			e.printStackTrace();
			// Smackable methods declare only RemoteException, so the XMPPException is attached to
			// one as its cause.
			throw (RemoteException) new RemoteException().initCause(e);
		}
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	@Override
	public void register(XMPPClient xmppClient) throws RemoteException {
		if (!isRegistered(xmppClient.getUsername())) {
			Registration reg = new Registration();
			reg.setType(IQ.Type.SET);
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", xmppClient.getUsername());
			attributes.put("password", xmppClient.getPassword());
			reg.setAttributes(attributes);
			// The filter matches only an IQ carrying this request's packet ID, so unrelated IQs
			// never reach the listener.
			PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),
					new PacketTypeFilter(IQ.class));
			final PacketListener listener = new RegisterPacketListener();
			// Copied into a final local so the anonymous listener can remove itself from this same
			// connection.
			final XMPPConnection conn = connection;
			// The wrapper removes itself on the first matching packet, which makes the listener
			// one-shot. It is added before sendPacket so that a fast reply is not missed.
			conn.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					conn.removePacketListener(this);
					listener.processPacket(packet);
				}
			}, filter);
			connection.sendPacket(reg);
		}
	}

	@Override
	public void login(XMPPClient xmppClient) throws RemoteException {
		// A connection that is already authenticated skips login, so repeated calls do not stack
		// extra listeners on it.
		if (!isAuthenticated()) {
			try {
				connection.login(xmppClient.getUsername(), xmppClient.getPassword());
				// The listeners are added only after login succeeds, because a failed login throws
				// before reaching them.
				connection.addConnectionListener(new XMPPConnectionListener());

				// set packet handlers
				addPacketListener();
			} catch (XMPPException e) {
				e.printStackTrace();
				throw (RemoteException) new RemoteException().initCause(e);
			}
		}
	}

	private void addPacketListener() {
		if (connection != null) {
			PacketFilter msgFilter = new PacketTypeFilter(Message.class);
			PacketListener msgListener = new MessagePacketListener(context);
			connection.addPacketListener(msgListener, msgFilter);
		}
	}

	@Override
	public void sendMessage(XMPPMessage xmppMessage) throws RemoteException {
		// When the connection is not authenticated, the message is dropped and nothing is stored.
		if (isAuthenticated()) {
			// The recipient JID is the message uid joined with '@' to the server's service name;
			// for example, uid 42 on service name "im" becomes "42@im".
			String to = xmppMessage.getUid() + "@" + connection.getServiceName();
			Message msg = new Message(to, Message.Type.chat);
			msg.setBody(xmppMessage.getBody());
			connection.sendPacket(msg);
			// The row is stored only after sendPacket returns, so a send that throws leaves
			// nothing in the store.
			addSendMessageToDB(xmppMessage);
		}
	}

	/**
	 * 判断是否连接上xmpp服务器
	 */
	@Override
	public boolean isConnected() throws RemoteException {
		return connection != null && connection.isConnected();
	}

	@Override
	public boolean isRegistered(String username) throws RemoteException {
		return username == null ? false : false;
	}

	/**
	 * 判断是否已经登录xmpp服务器
	 */
	@Override
	public boolean isAuthenticated() throws RemoteException {
		// Checks that the connection exists and is live before asking whether it is authenticated.
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	@Override
	public IBinder asBinder() {
		// Each call returns a new Stub whose methods look up the singleton again and delegate to
		// it.
		return new Smackable.Stub() {

			@Override
			public void sendMessage(XMPPMessage xmppMessage) throws RemoteException {
				XMPPManager.getInstance(context).sendMessage(xmppMessage);
			}

			@Override
			public void register(XMPPClient xmppClient) throws RemoteException {
				XMPPManager.getInstance(context).register(xmppClient);
			}

			@Override
			public void login(XMPPClient xmppClient) throws RemoteException {
				XMPPManager.getInstance(context).login(xmppClient);
			}

			@Override
			public boolean isRegistered(String username) throws RemoteException {
				return XMPPManager.getInstance(context).isRegistered(username);
			}

			@Override
			public boolean isConnected() throws RemoteException {
				return XMPPManager.getInstance(context).isConnected();
			}

			@Override
			public boolean isAuthenticated() throws RemoteException {
				return XMPPManager.getInstance(context).isAuthenticated();
			}

			@Override
			public void connect(XMPPClient xmppClient) throws RemoteException {
				XMPPManager.getInstance(context).connect(xmppClient);
			}

			@Override
			public void disconnect() throws RemoteException {
				XMPPManager.getInstance(context).disconnect();
			}

		};
	}

	private void addSendMessageToDB(XMPPMessage xmppMessage) {
		if (xmppMessage != null) {
			ContentValues values = new ContentValues();
			values.put("uid", xmppMessage.getUid());
			values.put("uname", xmppMessage.getUname());
			values.put("body", xmppMessage.getBody());
			// Every row written here stores direction 0.
			values.put("direction", (byte) 0);
			values.put("dateFrom", xmppMessage.getDateFrom());
			// The insert goes through the content resolver at the provider's URI, not through a
			// database opened here.
			context.getContentResolver().insert(XMPPMessageProvider.CONTENT_URI, values);
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
