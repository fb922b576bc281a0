// Stand-in for Minecraft's Options: the key mappings and the few settings the mod reads, as state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.KEY_D, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.KEY_LCONTROL, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.KEY_E, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.KEY_Q, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.KEY_T, "key.categories.multiplayer");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.KEY_F5, "key.categories.misc");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** Every mapping: the vanilla ones and those registered by mods. */
    public KeyMapping[] keyMappings;
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    /**
     * This stub starts the GUI scale at 2, while Minecraft defaults to 0, which means automatic
     * scale.
     */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 2);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private int saves;

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.KEY_1 + i, "key.categories.inventory");
        }
        List<KeyMapping> all = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump,
                keyShift, keySprint, keyInventory, keyDrop, keyChat, keyTogglePerspective));
        all.addAll(Arrays.asList(keyHotbarSlots));
        // This list holds only these mappings, while Minecraft's also has others such as pick
        // block and screenshot.
        keyMappings = all.toArray(KeyMapping[]::new);
    }

    /** Adds a mod's mapping (the key mapping registration event lands here). */
    public void addMapping(KeyMapping mapping) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = mapping;
        KeyMapping.resetMapping();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType type) {
        this.cameraType = type;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public int getEffectiveRenderDistance() {
        // This stub returns the stored distance alone, while Minecraft caps it by the server's
        // render distance once a server has sent one.
        return renderDistance.get();
    }

    /** Nothing is written to disk; the number of saves is counted. */
    public void save() {
        saves++;
    }

    public int saves() {
        return saves;
    }
}
