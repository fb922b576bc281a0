package com.peldevex.client.cultivation;

import com.peldevex.client.PeldevexKeyMappings;
import com.peldevex.cultivation.CultivationRules;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.network.CultivationPayloads;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client side of qi sense.
 *
 * <p>The open/closed truth lives on the server. This class forwards the held
 * key, caches the readings it gets back, and owns the HUD overlay and the
 * camera sway.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiSenseClient {

    /**
     * The last key state sent; only changes go to the server.
     */
    private static boolean sentActive;
    /**
     * Mirrors the server's last SenseReadings.
     */
    private static boolean open;
    /** World time the current hold began. */
    private static long openedAt;
    private static final Map<Integer, CultivationPayloads.Reading> READINGS = new HashMap<>();

    private QiSenseClient() {}

    public static void readings(CultivationPayloads.SenseReadings payload) {
        Minecraft mc = Minecraft.getInstance();
        // Stamped only on a closed-to-open change, so repeated open payloads don't restart
        // fatigue.
        if (payload.open() && !open && mc.level != null) {
            openedAt = mc.level.getGameTime();
        }
        open = payload.open();
        // Each payload replaces all readings, so entities absent from it lose theirs.
        READINGS.clear();
        for (CultivationPayloads.Reading r : payload.readings()) READINGS.put(r.entityId(), r);
    }

    public static Optional<CultivationPayloads.Reading> reading(int entityId) {
        return Optional.ofNullable(READINGS.get(entityId));
    }

    public static boolean open() {
        return open;
    }

    /**
     * 0 for the first 600 ticks of a hold, then rising to 1 over the next
     * 200 ticks.
     */
    public static float fatigue() {
        Minecraft mc = Minecraft.getInstance();
        if (!open || mc.level == null) return 0F;
        long held = mc.level.getGameTime() - openedAt;
        // Example: held 700 ticks gives (700 - 600) / 200 = 0.5.
        return Math.max(0F, Math.min(1F, (held - 600L) / 200.0F));
    }

    /**
     * Forwards the sense key to the server whenever its state changes; the
     * key counts as released while a screen is open.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // An open screen counts as released, so sense closes behind menus.
        boolean want = mc.player != null && mc.screen == null && PeldevexKeyMappings.QI_SENSE.isDown();
        // Without a connection, sentActive is left unchanged, so the pending change is sent once
        // one exists.
        if (want != sentActive && mc.getConnection() != null) {
            sentActive = want;
            PacketDistributor.sendToServer(new CultivationPayloads.Sense(want));
        }
        // Without a connection no closing payload can arrive; close locally.
        if (!want && open && mc.getConnection() == null) open = false;
    }

    /** Hides the name tags of everything with a reading while sense is open. */
    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (open && READINGS.containsKey(event.getEntity().getId())) {
            event.setCanRender(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        if (!open) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Short screens get a small absolute band, not a sixth of nothing.
        int band = Math.max(24, h / 6);
        // Same RGB as clear, only with alpha 0x70, so the gradient fades alpha alone.
        int edge = 0x70081428;
        int clear = 0x81428;
        g.fillGradient(0, 0, w, band, edge, clear);
        g.fillGradient(0, h - band, w, h, clear, edge);
        // Side edges fade in the same way, in 2-pixel columns.
        for (int i = 0; i < band; i += 2) {
            // Alpha falls linearly from 0x70 at the screen edge. With band 24 at column 12 it is
            // 0x38.
            int a = (int) (0x70 * (1F - (float) i / band));
            g.fill(i, 0, i + 2, h, a << 24 | 0x81428);
            // Mirror of the left column on the right edge.
            g.fill(w - i - 2, 0, w - i, h, a << 24 | 0x81428);
        }
    }

    /**
     * Sways the camera by {@link #pressure()}: sines at unrelated rates on
     * roll, pitch and yaw, with an extra jolt on roll.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float pressure = pressure();
        if (pressure <= 0F) return;
        Minecraft mc = Minecraft.getInstance();
        // pressure() is nonzero only while there's a world and a player to
        // weigh against.
        double t = mc.level.getGameTime() + event.getPartialTick();
        // A product of two sines: it stays within ±1 but swells and fades irregularly.
        float jolt = (float) (Math.sin(t * 2.9) * Math.sin(t * 0.7 + 1.3));
        // At pressure 1 the roll swings by up to 2.4, pitch and yaw by up to 0.9.
        event.setRoll(event.getRoll()
                + (float) Math.sin(t * 1.7) * 1.6F * pressure
                + jolt * 0.8F * pressure);
        event.setPitch(event.getPitch()
                + (float) Math.sin(t * 2.3 + 0.5) * 0.9F * pressure);
        event.setYaw(event.getYaw()
                + (float) Math.cos(t * 1.9) * 0.9F * pressure);
    }

    /**
     * 0..1, the strongest presence among the current readings. Abyssal
     * readings weigh fully, veiled ones 0.3, others not at all; closer
     * presences press harder.
     */
    public static float pressure() {
        Minecraft mc = Minecraft.getInstance();
        if (!open || mc.level == null || mc.player == null) return 0F;
        double far = CultivationRules.farSenseRange(
                CultivationService.getRealm(mc.player));
        float strongest = 0F;
        for (CultivationPayloads.Reading r : READINGS.values()) {
            // Kinds arrive as ordinals of CultivationRules.Reading, so that enum's order must
            // match the server's encoding.
            float weight = r.kind() == CultivationRules.Reading.ABYSS.ordinal() ? 1F
                    : r.kind() == CultivationRules.Reading.VEILED.ordinal() ? 0.3F : 0F;
            if (weight == 0F) continue;
            Entity e = mc.level.getEntity(r.entityId());
            // A reading may name an entity this client hasn't loaded.
            if (e == null) continue;
            // Felt at a quarter even at the edge of range, fully when on top of it.
            float near = (float) Math.max(0, 1 - e.distanceTo(mc.player) / far);
            // Abyssal at half range gives 0.25 + 0.75 * 0.25 = 0.4375; veiled at the same spot
            // gives 0.13.
            strongest = Math.max(strongest, weight * (0.25F + 0.75F * near * near));
        }
        return strongest;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The next session starts closed, and its first key press is sent as a change.
        open = false;
        sentActive = false;
        READINGS.clear();
    }
}
