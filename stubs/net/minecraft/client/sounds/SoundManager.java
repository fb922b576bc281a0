// Stand-in for Minecraft's SoundManager: sounds are not played; each one started is printed to stdout and tracked until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.isLooping()) playing.add(sound);
        Gui.print(Minecraft.getInstance(), "sound", sound.getLocation() + " " + sound.getVolume() + " " + sound.getPitch());
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public void stop() {
        playing.clear();
    }
}
