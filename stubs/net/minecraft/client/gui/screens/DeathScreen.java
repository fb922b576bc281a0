// Stand-in for Minecraft's DeathScreen: the screen shown when the local player dies.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;
    private final boolean hardcore;

    /**
     * No respawn or title-screen buttons are added, unlike Minecraft.
     */
    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.translatable(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    public Component getCauseOfDeath() {
        return causeOfDeath;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
