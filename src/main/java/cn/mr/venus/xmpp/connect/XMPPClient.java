/*
 * Holds the four connection settings in a Parcelable so they can be passed to another component.
 * The string fields start null until they are set.
 */
package cn.mr.venus.xmpp.connect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * XMPP 连接参数：服务器地址、端口、账号、密码（经 Smackable 以 Parcel 传给服务）
 */
public class XMPPClient implements Parcelable {

	private String xmppHost;
	/**
	 * Stays 0 until set; no default port is applied here.
	 */
	private int xmppPort;
	private String username;
	private String password;

	public XMPPClient() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: host, port, username, password. Adding or
	 * moving a field means changing both methods together.
	 */
	protected XMPPClient(Parcel in) {
		xmppHost = in.readString();
		xmppPort = in.readInt();
		username = in.readString();
		password = in.readString();
	}

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(xmppHost);
		dest.writeInt(xmppPort);
		dest.writeString(username);
		dest.writeString(password);
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so there are no content flags.
		return 0;
	}

	public static final Creator<XMPPClient> CREATOR = new Creator<XMPPClient>() {
		@Override
		public XMPPClient createFromParcel(Parcel in) {
			return new XMPPClient(in);
		}

		@Override
		public XMPPClient[] newArray(int size) {
			return new XMPPClient[size];
		}
	};
}
