// Stand-in for Minecraft's Packet: a message for a listener on the other side (kept as a plain value here).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
