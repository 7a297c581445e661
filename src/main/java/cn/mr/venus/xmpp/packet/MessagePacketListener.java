/*
 * Turns incoming Smack messages into broadcasts limited to this app's package, which
 * XMPPPacketReceiver handles. A normal-type message has a JSON body that Gson parses into an
 * XMPPNotification, sent with ACTION_SHOW_NOTIFICATION. Whether it is sent depends on the stored
 * setting news_alert_is_open. A chat-type message becomes an XMPPMessage sent with the
 * SHOW_MESSAGE action.
 */
package cn.mr.venus.xmpp.packet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mr.venus.dao.StorageTableDao;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.xmpp.message.XMPPMessage;
import cn.mr.venus.xmpp.notification.XMPPNotification;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.carbons.CarbonManager;

/**
 * XMPP消息分发处理类
 *
 */
public class MessagePacketListener implements PacketListener {
	private Context context;

	public MessagePacketListener(Context context) {
		this.context = context;
	}

	@Override
	public void processPacket(Packet packet) {
		// Packets other than Message are ignored.
		if (packet instanceof Message) {
			handleMessage((Message) packet);
		}
	}

	private void handleMessage(Message packet) {
		if (Message.Type.normal.equals(packet.getType())) {
			// An empty setting or "0" sends the broadcast, and any other number drops the
			// notification. Text that is not a number makes Integer.parseInt throw
			// NumberFormatException.
			String isOpen =  StorageTableDao.getInstance().queryData("news_alert_is_open");    //是否开启消息提醒

			if(StringUtils.isEmpty(isOpen)){
				String body = packet.getBody();
				if (body != null) {
					Intent intent = new Intent(XMPPNotification.ACTION_SHOW_NOTIFICATION);
					intent.setPackage(context.getPackageName());
					XMPPNotification notificationIQ = parseNotification(body);
					intent.putExtra(XMPPNotification.BUNDLE_NOTIFI_IQ, notificationIQ);
					context.sendBroadcast(intent);
				}
			}else{
				switch (Integer.parseInt(isOpen)){
					case 0: //开启图标提醒

						String body = packet.getBody();
						if (body != null) {
							Intent intent = new Intent(XMPPNotification.ACTION_SHOW_NOTIFICATION);
							intent.setPackage(context.getPackageName());
							XMPPNotification notificationIQ = parseNotification(body);
							intent.putExtra(XMPPNotification.BUNDLE_NOTIFI_IQ, notificationIQ);
							context.sendBroadcast(intent);
						}

						break;
				}
			}
		}
		if (Message.Type.chat.equals(packet.getType())) {
			// The carbon is only logged; the chat message is broadcast either way.
			Carbon carbon = CarbonManager.getCarbon(packet);
			if(carbon != null){
				Log.i("thom", "carbon " + carbon.toXML());
			}
			Intent intent = new Intent("cn.mr.iwq.android.SHOW_MESSAGE");
			intent.setPackage(context.getPackageName());
			XMPPMessage message = parseMessage(packet);
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Gson fills fields by JSON key name, e.g. {"title":"a","pageKey":"k"} sets title and pageKey.
	 * The instance created first is discarded. Malformed JSON makes fromJson throw.
	 */
	private XMPPNotification parseNotification(String json) {
		XMPPNotification notificationIQ = new XMPPNotification();
		Type notificationType = new TypeToken<XMPPNotification>() {
		}.getType();
		Gson gson = new GsonBuilder().serializeNulls().create();
		notificationIQ = gson.fromJson(json, notificationType);
		return notificationIQ;
	}

	private XMPPMessage parseMessage(Message packet) {
		XMPPMessage message = null;
		if (null != packet) {
			// The partner is the sender's account, the JID local part (uid#device), where a reply goes.
			String uids[] = packet.getFrom().split("@");
			String uid = uids[0];
			// uname is left unset. Direction 1 is the value the receiver stores for received
			// messages. The date is the local time of arrival.
			message = new XMPPMessage();
			message.setBody(packet.getBody());
			message.setUid(uid);
			message.setDirection((byte) 1);
			message.setDateFrom(new Date());
		}
		return message;
	}

}
