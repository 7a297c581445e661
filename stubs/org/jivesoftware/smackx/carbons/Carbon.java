/*
 * Stand-in for Smack's message carbon (XEP-0280, org.jivesoftware.smackx.carbons), which no
 * served Smack 3.x holds: the <received/> or <sent/> extension of a message, as Smack 3.2.1
 * parsed it.
 */
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;

public class Carbon implements PacketExtension {

    public static final String NAMESPACE = "urn:xmpp:carbons:2";

    /** A copy of a message this account received, or sent from another of its clients. */
    public enum Direction {
        received, sent
    }

    private final Direction direction;
    private final PacketExtension extension;

    Carbon(Direction direction, PacketExtension extension) {
        this.direction = direction;
        this.extension = extension;
    }

    @Override
    public String getElementName() {
        return direction.name();
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return extension.toXML();
    }
}
