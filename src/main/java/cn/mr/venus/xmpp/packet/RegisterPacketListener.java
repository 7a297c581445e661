/*
 * Logs IQ packets by type: error, result or other. All three use error-level Log.e. Non-IQ packets
 * are ignored, and nothing else is done with the packet.
 */
package cn.mr.venus.xmpp.packet;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class RegisterPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof IQ) {
			IQ iq = (IQ) packet;
			if (iq.getType() == IQ.Type.ERROR) {
				Log.e("thom","regi response error " + packet.toXML());
			} else if (iq.getType() == IQ.Type.RESULT) {
				Log.e("thom", "regi response result " + packet.toXML());
			} else {
				Log.e("thom", "regi " + packet.toXML());
			}
		}

	}

}
