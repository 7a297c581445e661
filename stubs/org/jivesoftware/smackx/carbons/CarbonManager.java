/*
 * Stand-in for Smack's CarbonManager (XEP-0280), which no served Smack 3.x holds: finds the carbon
 * extension of a message.
 */
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class CarbonManager {

    /** The message's carbon, or null when it is no carbon copy. */
    public static Carbon getCarbon(Message msg) {
        for (Carbon.Direction direction : Carbon.Direction.values()) {
            PacketExtension extension = msg.getExtension(direction.name(), Carbon.NAMESPACE);
            if (extension != null) {
                return new Carbon(direction, extension);
            }
        }
        return null;
    }
}
