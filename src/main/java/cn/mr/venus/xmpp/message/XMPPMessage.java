/*
 * One chat message as a Parcelable. The four-argument constructor fills every field except the
 * time, which stays null until one of the setDateFrom overloads sets it.
 */
package cn.mr.venus.xmpp.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条聊天消息。uid 为对方用户id；direction 0 发出，1 收到；dateFrom 为 yyyy-MM-dd HH:mm:ss 文本（按文本排序）
 */
public class XMPPMessage implements Parcelable {

	private String uid;
	private String uname;
	private String body;
	private byte direction;
	private String dateFrom;

	public XMPPMessage() {
	}

	public XMPPMessage(String uid, String uname, String body, byte direction) {
		this.uid = uid;
		this.uname = uname;
		this.body = body;
		this.direction = direction;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: uid, uname, body, direction,
	 * dateFrom. A change to one method must be mirrored in the other.
	 */
	protected XMPPMessage(Parcel in) {
		uid = in.readString();
		uname = in.readString();
		body = in.readString();
		direction = in.readByte();
		dateFrom = in.readString();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	/**
	 * Stored as given, with no format check; text sorting only holds if callers use the same
	 * pattern.
	 */
	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateFrom(Date date) {
		// The year comes first and every field is zero-padded with a 24-hour clock, so comparing
		// two such strings as text gives the same order as their times. The formatter uses the
		// device's default time zone.
		this.dateFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(uname);
		dest.writeString(body);
		dest.writeByte(direction);
		dest.writeString(dateFrom);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<XMPPMessage> CREATOR = new Creator<XMPPMessage>() {
		@Override
		public XMPPMessage createFromParcel(Parcel in) {
			return new XMPPMessage(in);
		}

		@Override
		public XMPPMessage[] newArray(int size) {
			return new XMPPMessage[size];
		}
	};
}
