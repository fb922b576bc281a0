// Stand-in for NeoForge's InputEvent: a click of the attack or use key about to act; cancelling stops the vanilla action.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;

        /** The mouse button (0 left, 1 right), the key mapping clicked and the hand it acts with. */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
        }

        public boolean isAttack() {
            return keyMapping == Minecraft.getInstance().options.keyAttack;
        }
    }
}
