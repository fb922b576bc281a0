/*
 * Drives the client's combat action bar. Each pre-tick reads the ten slot keys and sends Aim and
 * Cast payloads to the server, and the bar is drawn in place of the vanilla hotbar. Cooldown,
 * riposte and slam windows are stored as game-time deadlines set by the static setters and read
 * back by the renderer, so they expire without any clearing step. Per-slot hold counters and fired
 * flags are shared between the tick handler and release, and the renderer reads the counters to
 * outline held slots. Rendering lays out ten wells around a central dantian qi gauge, with extra
 * meters for some main arts.
 */
package com.peldevex.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.peldevex.api.PeldevexApi;
import com.peldevex.martial.BloodCrystalState;
import com.peldevex.martial.KaguneState;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialData;
import com.peldevex.martial.MartialService;
import com.peldevex.martial.SanguineArt;
import com.peldevex.network.TechniquePayloads;
import com.peldevex.qi.QiService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side glue for the Murim action bar: key-hold timing, technique
 * cooldowns, and the riposte and slam timers.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class CombatBarClient {

    private CombatBarClient() {
    }

    /** Technique cooldowns: game-time end and total length in ticks. */
    private static final Map<ResourceLocation, long[]> COOLDOWNS = new HashMap<>();

    /** game-time tick until which the post-parry riposte window stays open. */
    private static long riposteUntil;

    /** Game-time until which Slam should glow. */
    private static long slamUntil;

    /**
     * Opens the riposte window for ticks game ticks from now, and does nothing when no level is
     * loaded. riposteOpen compares strictly, so ticks 10 at game time 100 reads open through tick
     * 109.
     */
    public static void riposte(int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) riposteUntil = mc.level.getGameTime() + ticks;
    }

    public static void slamReady(int ticks) {
        Minecraft mc = Minecraft.getInstance();
        // A non-positive ticks stores 0, which no game time is below, so it closes the window at
        // once.
        if (mc.level != null) slamUntil = ticks > 0 ? mc.level.getGameTime() + ticks : 0;
    }

    public static boolean slamReady() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getGameTime() < slamUntil;
    }

    public static boolean riposteOpen() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getGameTime() < riposteUntil;
    }

    /** Whether the player is in combat mode. */
    static boolean inCombat(LocalPlayer player) {
        return PeldevexApi.combat().isInCombatMode(player);
    }

    /** Start the local cooldown display for a technique. */
    public static void cooldown(ResourceLocation technique, int ticks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Stores the end tick and the full length. The length lets render shade the slot in
        // proportion, and a new call replaces any running entry for the same id.
        COOLDOWNS.put(technique, new long[]{mc.level.getGameTime() + ticks, ticks});
    }

    /** Remaining cooldown ticks for a technique; 0 means ready. */
    public static int cooldownLeft(ResourceLocation technique) {
        Minecraft mc = Minecraft.getInstance();
        long[] cd = COOLDOWNS.get(technique);
        // Expired entries stay in the map. The max with 0 turns their negative remainder into 0,
        // and the long difference is narrowed to int for the caller.
        return cd == null || mc.level == null ? 0
                : (int) Math.max(0, cd[0] - mc.level.getGameTime());
    }

    // --- hold tracking -----------------------------------------------------------------

    /** Ticks each slot's key has been held down; -1 when it isn't. */
    private static final int[] HELD = new int[10];

    /**
     * Techniques that are aimed while their key is held and cast on release,
     * or on their own once fully charged.
     */
    static boolean heldToAim(Optional<ResourceLocation> technique) {
        // Only these six ids aim on hold. An empty slot yields false and so takes the plain
        // click-to-cast path in onClientTick.
        return technique
                .filter(id -> id.equals(MartialArts.CLOUD_STEP_SLASH.id())
                        || id.equals(MartialArts.BLOOD_CRYSTAL.id())
                        || id.equals(MartialArts.SPINNING_RAMPART.id())
                        || id.equals(MartialArts.HEAVENS_DRUM.id())
                        || id.equals(MartialArts.SEVERING_FLASH.id())
                        || id.equals(MartialArts.TYRANTS_THRUST.id()))
                .isPresent();
    }

    /** Ticks of holding after which a charge fires on its own. */
    private static int maxHeld(Optional<ResourceLocation> technique) {
        if (technique.filter(MartialArts.BLOOD_CRYSTAL.id()::equals).isPresent()) return 60;
        if (technique.filter(MartialArts.SPINNING_RAMPART.id()::equals).isPresent()) return 60;
        if (technique.filter(MartialArts.HEAVENS_DRUM.id()::equals).isPresent()) return 60;
        // The three 60-tick cases match the fallback, so only these two 30-tick cases change the
        // result. The cap is compared against the counter that onClientTick increments once per
        // tick.
        if (technique.filter(MartialArts.SEVERING_FLASH.id()::equals).isPresent()) return 30;
        if (technique.filter(MartialArts.TYRANTS_THRUST.id()::equals).isPresent()) return 30;
        return 60; // 3 seconds
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Active needs a player, no open screen and combat mode. When the player is null, data
        // stays null but is never read, because !active short-circuits the slot check below.
        boolean active = player != null && minecraft.screen == null && inCombat(player);
        MartialData data = player == null ? null : MartialService.data(player);

        for (int i = 0; i < 10; i++) {
            KeyMapping key = slotKey(minecraft, i);
            // Inactive ticks and non-aimed slots take this path, and an aimed charge still pending
            // is released, and so cast, here, for example when a screen opens mid-hold. Clicks are
            // only consumed while active, so out of combat the slot keys keep their queued clicks
            // for other readers.
            if (!active || !heldToAim(data.slot(i))) {
                // Plain casting: release any pending charge, then cast once per queued click.
                if (HELD[i] >= 0) release(i);
                if (active) {
                    while (key.consumeClick())
                        PacketDistributor.sendToServer(new TechniquePayloads.Cast(i));
                }
                continue;
            }

            // Draining every queued click into one flag means several presses in one tick count as
            // a single tap.
            boolean clicked = false;
            while (key.consumeClick()) clicked = true;
            boolean down = key.isDown();
            // A tap pressed and released between two ticks leaves down false but clicked true.
            // With no hold running it falls through, so the tap still aims and casts in this tick.
            if (!down && !(clicked && HELD[i] < 0)) {
                // Key is up and no fresh tap is pending: release any charge in progress.
                if (HELD[i] >= 0) release(i);
                continue;
            }

            // First tick of a hold: the counter starts at 0, the fired flag resets and the server
            // is told to start aiming.
            if (HELD[i] < 0) {
                HELD[i] = 0;
                FIRED[i] = false;
                PacketDistributor.sendToServer(new TechniquePayloads.Aim(i));
            } else if (++HELD[i] >= maxHeld(data.slot(i)) && !FIRED[i]) {
                FIRED[i] = true;
                if (!data.slot(i).filter(MartialArts.BLOOD_CRYSTAL.id()::equals).isPresent()) {
                    PacketDistributor.sendToServer(new TechniquePayloads.Cast(i));
                }
            }
            // Re-reading the key here ends the hold in the same tick, which turns the quick-tap
            // case into Aim followed by Cast.
            if (!key.isDown()) release(i);
        }
    }

    // --- release bookkeeping -----------------------------------------------------------

    /** Slots whose charge has already fired while the key is still held. */
    private static final boolean[] FIRED = new boolean[10];

    static {
        // Every slot starts idle at -1. This block runs after both arrays are created and before
        // any handler can read them.
        Arrays.fill(HELD, -1);
    }

    /** Ends a hold, casting the technique unless the charge already fired. */
    private static void release(int slot) {
        // Casts only when the cap has not already fired during this hold, then resets the slot so
        // the next press sends a fresh Aim.
        if (!FIRED[slot]) PacketDistributor.sendToServer(new TechniquePayloads.Cast(slot));
        HELD[slot] = -1;
        FIRED[slot] = false;
    }

    // --- rendering -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // This handler only cancels the vanilla hotbar layer; the bar itself is drawn by
        // renderLayer.
        if (!VanillaGuiLayers.HOTBAR.equals(event.getName())) return;
        if (shown(Minecraft.getInstance())) event.setCanceled(true);
    }

    /**
     * The combat bar replaces the vanilla hotbar in combat mode, except while a
     * cinematic plays.
     */
    public static boolean shown(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // Any of the three cinematics hides the bar. Since onRenderGuiLayer asks this same method,
        // the vanilla hotbar comes back while one plays.
        if (FinishCinematic.active() || WarlordCinematic.active()
                || TransformationCinematic.active()) {
            return false;
        }
        return player != null && !player.isSpectator() && inCombat(player);
    }

    public static void renderLayer(GuiGraphics g) {
        Minecraft minecraft = Minecraft.getInstance();
        // Respects the hide-GUI option and the same visibility rule that cancels the hotbar.
        if (minecraft.options.hideGui || !shown(minecraft)) return;
        render(g, minecraft, minecraft.player);
    }

    // --- layout ----------------------------------------------------------------------------

    static final int SLOT = 16;
    static final int PITCH = 18;
    static final int RADIUS = 13;
    static final int GAP = 4;

    static int slotX(int centre, int slot) {
        // Slots 0 to 4 sit left of the dantian and 5 to 9 right, 18 px apart; outer is the
        // dantian's rim radius. With centre 200: slot 0 at 92, slot 4 at 164 ending 180, slot 5 at
        // 220, slot 9 at 292 ending 308, leaving a 40 px gap centred on the dantian.
        int outer = RADIUS + 2;
        int fanX = centre - outer - GAP - (5 - slot) * PITCH + 1;
        // fanX is only used for the left half. The right half counts outward from the gap the same
        // way, so the layout is mirror-symmetric.
        return slot < 5
                ? fanX
                : centre + outer + GAP + (slot - 5) * PITCH + 1;
    }

    // --- palette ---------------------------------------------------------------------------

    private static final int RIM = 0xFF24211E;
    private static final int RING = 0xFFC9A74B;
    private static final int RING_LIGHT = 0xFFF0D68A;
    private static final int VOID = 0xFF182838;
    private static final int QI = 0xFF238DD4;
    private static final int QI_LIGHT = 0xFF73C2F2;
    private static final int QI_DARK = 0xFF15598A;
    /**
     * The well colours carry partial alpha, unlike the opaque ring and qi colours.
     */
    private static final int WELL = 0xE6342F2A;
    private static final int WELL_EDGE = 0xF024211E;
    private static final int KEY = 0xFFF0E6CC;
    private static final int KEY_EMPTY = 0xFF5A5148;
    private static final int HELD_EDGE = 0xFFC9A74B;

    public static String keyLabel(Minecraft minecraft, int slot) {
        KeyMapping mapping = slotKey(minecraft, slot);
        InputConstants.Key key = mapping.getKey();
        int code = key.getValue();
        // GLFW main-row digit codes equal the ASCII digits, so the char cast prints the digit.
        // Keypad codes are offset from KP_0, so the difference is 0 to 9.
        if (key.getType() == InputConstants.Type.KEYSYM) {
            // Main-row digits show as themselves; keypad digits show as their digit.
            if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) return String.valueOf((char) code);
            if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_9)
                return String.valueOf(code - GLFW.GLFW_KEY_KP_0);
        }
        // Any other key shows the first character of its translated name in upper case, and an
        // empty name gives an empty label.
        String label = mapping.getTranslatedKeyMessage().getString();
        return label.isEmpty() ? "" : label.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    static void render(GuiGraphics g, Minecraft minecraft, LocalPlayer player) {
        MartialData data = MartialService.data(player);
        int centre = g.guiWidth() / 2;
        int bottom = g.guiHeight();
        // Slots occupy bottom-20 to bottom-4. The dantian is centred at bottom-15, so its 15 px
        // rim spans from bottom-30 down to the last row above the screen edge.
        int y = bottom - 20;
        int cy = bottom - 15;
        // These edges bracket all ten wells, their 1 px frames and a pixel of margin. Riposte
        // lines, labels and the side meters are placed relative to them.
        int leftEdge = slotX(centre, 0) - 2;
        int rightEdge = slotX(centre, 9) + SLOT + 1;

        if (riposteOpen() && minecraft.level != null) {
            // The riposte window flashes gold lines above and below the bar.
            int gold = minecraft.level.getGameTime() / 3 % 2 == 0 ? 0xFFE8C25A : 0xFFB8902F;
            g.fill(leftEdge, y - 3, rightEdge, y - 2, gold);
            g.fill(leftEdge, y + SLOT + 2, rightEdge, y + SLOT + 3, gold);
            g.drawString(minecraft.font,
                    Component.translatable("technique.peldevex.riposte"),
                    rightEdge + 6, y + 4, 0xFFE8C25A, true);
        }

        // Sanguine meter, left of the bar.
        if (data.mainArt().filter(MartialArts.SANGUINE_ART::equals).isPresent()) {
            // Ten columns at 5 px pitch start 52 px left of leftEdge, so the last drop ends 4 px
            // short of it.
            bloodDrops(g, minecraft, player, leftEdge - 52, y - 2);
        }
        // Thunder Saber drums, left of the bar.
        if (data.mainArt().filter(MartialArts.THUNDER_SABER::equals).isPresent()) {
            // Three 8 px drums at 9 px pitch span 26 px, ending 4 px before leftEdge.
            thunderDrums(g, minecraft, player, leftEdge - 30, y + 3);
        }

        for (int i = 0; i < 10; i++) {
            int x = slotX(centre, i);
            Optional<ResourceLocation> id = data.slot(i);
            MartialArts.Technique technique = id.map(MartialArts::technique).orElse(null);

            // A slot whose key is being held for aiming gets a gold frame instead of the dark
            // edge.
            g.fill(x - 1, y - 1, x + SLOT + 1, y + SLOT + 1,
                    HELD[i] >= 0 ? HELD_EDGE : WELL_EDGE);
            g.fill(x, y, x + SLOT, y + SLOT, WELL);
            if (technique != null) {
                // Centipede kagune forms show the demon version of each technique.
                MartialArts.Technique shown = KaguneState.centipedes(
                        KaguneState.of(player).form())
                        ? MartialArts.DEMON_VERSIONS.getOrDefault(technique, technique) : technique;
                TechniqueIcons.draw(g, shown, x, y, SLOT);

                // Pulsing frame while the slam is ready.
                if (technique == MartialArts.HEAVEN_SPLITTING_CRESCENT && slamReady()
                        && minecraft.level != null) {
                    // The pulse runs from 0 to 1, using the partial tick for smooth motion. Alpha
                    // swings between 110 and 230 for the frame, and the inner tint uses a third of
                    // it.
                    float pulse = 0.5F + 0.5F * Mth.sin(
                            (minecraft.level.getGameTime() + minecraft.getTimer()
                                    .getGameTimeDeltaPartialTick(false)) * 0.9F);
                    int alpha = (int) (110 + 120 * pulse);
                    g.fill(x, y, x + SLOT, y + SLOT, (alpha / 3 << 24) | 0x8FD3FF);
                    int frame = (alpha << 24) | 0xA8E0FF;
                    g.fill(x - 2, y - 2, x + SLOT + 2, y - 1, frame);
                    g.fill(x - 2, y + SLOT + 1, x + SLOT + 2, y + SLOT + 2, frame);
                    g.fill(x - 2, y - 1, x - 1, y + SLOT + 1, frame);
                    g.fill(x + SLOT + 1, y - 1, x + SLOT + 2, y + SLOT + 1, frame);
                    g.drawString(minecraft.font,
                            Component.translatable("technique.peldevex.slam_ready"),
                            rightEdge + 6, y - 6, 0xFFA8E0FF, true);
                }

                // The demon swap changes only the icon; the cooldown is still looked up by the
                // base technique's id.
                long[] cd = COOLDOWNS.get(technique.id());
                if (cd != null && minecraft.level != null) {
                    long left = cd[0] - minecraft.level.getGameTime();
                    if (left > 0) {
                        // Shade height is the remaining share of 16 rows, rounded up: 50 of 100
                        // ticks left gives 8 rows. The max keeps a 0-length cooldown from dividing
                        // by zero.
                        int h = (int) Math.ceil(SLOT * (double) left / Math.max(1, cd[1]));
                        g.fill(x, y, x + SLOT, y + h, 0xC0141210);
                        // Seconds round up, so 50 ticks shows 3 and the final tick still shows 1.
                        String secs = String.valueOf((left + 19) / 20);
                        g.pose().pushPose();
                        // Lifting the depth to 200 keeps the number in front of the icon and shade
                        // drawn before it.
                        g.pose().translate(0, 0, 200);
                        g.drawString(minecraft.font, secs, x + (SLOT - minecraft.font.width(secs)) / 2 + 1,
                                y + 4, KEY, true);
                        g.pose().popPose();
                    }
                }
            }
            String key = keyLabel(minecraft, i);
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            // The key label is right-aligned in the slot's bottom corner and dimmed when the slot
            // is empty.
            g.drawString(minecraft.font, key, x + SLOT + 1 - minecraft.font.width(key),
                    y + SLOT - 7, technique == null ? KEY_EMPTY : KEY, true);
            g.pose().popPose();
        }

        // Fury ring first, then the dantian inside it; demon form recolours the dantian ring.
        boolean devouring = data.mainArt().filter(MartialArts.DEVOURING_DEMON::equals).isPresent();
        // The fury ring is drawn first, just outside the dantian's rim.
        if (devouring) furyRing(g, minecraft, player, centre, cy);
        if (devouring && KaguneState.demon(player)) {
            dantian(g, centre, cy, QiService.getQi(player), QiService.getQiMax(player),
                    0xFF9C1A2E, 0xFFE0485A);
        } else {
            dantian(g, centre, cy, QiService.getQi(player), QiService.getQiMax(player));
        }
        g.pose().pushPose();
        g.pose().translate(0, 0, 50);
        // The held item is drawn over the dantian at depth 50, in front of the gauge fills.
        g.renderItem(player.getMainHandItem(), centre - 8, cy - 8);
        g.renderItemDecorations(minecraft.font, player.getMainHandItem(), centre - 8, cy - 8);
        g.pose().popPose();
    }

    // --- dantian ----------------------------------------------------------------------------

    static void dantian(GuiGraphics g, int cx, int cy, double qi, double qiMax) {
        dantian(g, cx, cy, qi, qiMax, RING, RING_LIGHT);
    }

    /**
     * The dantian: a round well inside a rim and ring, filled from the bottom in
     * proportion to qi, with a lighter surface row.
     */
    static void dantian(GuiGraphics g, int cx, int cy, double qi, double qiMax,
                        int ringColour, int ringLight) {
        // A non-positive max or non-finite qi reads as empty; otherwise the share is clamped to
        // 0..1.
        double ratio = qiMax <= 0 || !Double.isFinite(qi) ? 0 : Mth.clamp(qi / qiMax, 0, 1);
        // level is the surface row. Ratio 0 gives cy+13, below every inner row, so the well is all
        // void; 0.5 gives cy; 1 gives cy-13, the top inner row.
        int level = cy + RADIUS - (int) Math.round(2 * RADIUS * ratio);

        // Each row is drawn three times, widest first, so the rim, a 1 px ring and the inner well
        // show as concentric bands. Adding 0.5 samples the circle at the pixel centre.
        for (int dy = -15; dy <= 14; dy++) {
            double row = dy + 0.5;
            int outer = half(15, row);
            int ring = half(14, row);
            int inner = half(RADIUS, row);
            int y = cy + dy;

            if (outer > 0) g.fill(cx - outer, y, cx + outer, y + 1, RIM);
            // The ring's top rows (dy below -10) use the lighter shade.
            if (ring > 0) g.fill(cx - ring, y, cx + ring, y + 1, dy < -10 ? ringLight : ringColour);
            if (inner <= 0) continue;

            int colour;
            if (y < level) {
                colour = VOID;
            } else if (y == level) {
                colour = QI_LIGHT; // the surface
            } else if (y >= cy + RADIUS - 2) {
                // The bottom rows are darker.
                colour = QI_DARK;
            } else {
                colour = QI;
            }
            g.fill(cx - inner, y, cx + inner, y + 1, colour);
        }
    }

    // --- fury ring ------------------------------------------------------------------------

    /**
     * The fury gauge, drawn as a ring around the dantian that fills up both sides
     * from the bottom. Near-full fury makes it beat.
     */
    static void furyRing(GuiGraphics g, Minecraft minecraft, LocalPlayer player, int cx, int cy) {
        KaguneState state = KaguneState.of(player);
        // Fury is treated as 0..100. Beat lights the ring for 3 of every 16 ticks once fill
        // reaches 0.75, and never in demon form.
        double fill = state.fury() / 100.0;
        boolean demon = KaguneState.demon(player);
        long time = minecraft.level == null ? 0 : minecraft.level.getGameTime();
        boolean beat = !demon && fill >= 0.75 && time % 16 < 3;

        double inner = 15.5;
        double outer = 18.5;
        int reach = (int) Math.ceil(outer);
        // Every pixel in the 38 px square is tested; only those whose centre lies at radius 15.5
        // up to 18.5 belong to the ring.
        for (int dy = -reach; dy < reach; dy++) {
            for (int dx = -reach; dx < reach; dx++) {
                double px = dx + 0.5;
                double py = dy + 0.5;
                double r = Math.hypot(px, py);
                if (r < inner || r >= outer) continue;

                // 0 at the bottom, 1 at the top, mirrored on both sides.
                double at = Math.atan2(Math.abs(px), py) / Math.PI;

                // Screen y grows downward, so atan2(|px|, py) over pi is 0 straight below, 0.5 at
                // the sides and 1 straight above. Fury 50 fills each side up to the horizontal.
                int colour;
                // In demon form the stripe index is at*14 shifted by a quarter band per tick, so
                // the 14 stripes move one band every 4 ticks.
                if (at > fill) {
                    colour = 0xB4200A0E; // the unfilled part
                } else if (demon) {
                    // Demon form: striped bands that scroll over time.
                    colour = ((int) (at * 14 - time * 0.25) & 1) == 0 ? 0xFF8E2AC8 : 0xFFD8203A;
                } else {
                    // Pixels within 0.04 of the fill line form a bright leading edge. The rest use
                    // a brighter red above the midline.
                    double edge = fill - at;
                    if (edge < 0.04) colour = beat ? 0xFFFFD0B0 : 0xFFFF8A70;
                    else colour = beat ? 0xFFFF4A4A : (at > 0.5 ? 0xFFE02A2A : 0xFFB0121C);
                }
                // The outermost pixel layer of the filled part is darkened. Masking each channel's
                // low bit before the shift halves red, green and blue without spilling between
                // them, so 0xFFE02A2A becomes 0xFF701515.
                if (r >= outer - 1 && at <= fill) {
                    colour = (colour & 0xFF000000) | ((colour & 0xFEFEFE) >> 1);
                }
                g.fill(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, colour);
            }
        }
    }

    /** Half-width of a circle of radius {@code r} at the row offset {@code row} from its centre. */
    private static int half(double r, double row) {
        // Returns 0 when the row lies outside the circle. Radius 15 at row 14.5 gives
        // round(sqrt(14.75)) = 4.
        double w = (double) r * r - row * row;
        return w <= 0 ? 0 : (int) Math.round(Math.sqrt(w));
    }

    // --- sanguine blood drops ------------------------------------------------------------------

    /**
     * The sanguine meter: gauge drops filling toward the crystal form, or one row of
     * crystals while the form is active. A full gauge flashes.
     */
    static void bloodDrops(GuiGraphics g, Minecraft minecraft, LocalPlayer player, int x, int y) {
        BloodCrystalState state = SanguineArt.state(player);
        boolean form = state.active();
        // The gauge counts as full at 20 or more; crystal form never flashes.
        boolean full = !form && state.gauge() >= 20;
        int lit = form ? state.crystals() : state.gauge();
        int count = form ? 10 : 20;
        // Gauge mode draws two rows of ten starting 10 px up, and crystal form one row 5 px up, so
        // the meter grows upward from y.
        int top = y - (count / 10) * 5;
        // bright flips every 6 ticks and only matters for a full gauge.
        boolean bright = full && minecraft.level != null
                && minecraft.level.getGameTime() / 6 % 2 == 0;
        for (int i = 0; i < count; i++) {
            int dx = x + (i % 10) * 5;
            int dy = top + (i / 10) * 5;
            boolean on = i < lit;
            if (form) {
                // Crystals: a diamond with a bright core.
                int rim = on ? 0xFFB0263F : 0xC83A0C12;
                int heart = on ? 0xFFFF8FA3 : 0xC83A0C12;
                g.fill(dx + 1, dy, dx + 2, dy + 4, rim);
                g.fill(dx, dy + 1, dx + 3, dy + 3, rim);
                g.fill(dx + 1, dy + 1, dx + 2, dy + 3, heart);
            } else {
                // Gauge: a small drop.
                int col = !on ? 0xC83A0C12 : (full ? (bright ? 0xFFFF8A96 : 0xFFFF6A7C) : 0xFFC0182C);
                g.fill(dx + 1, dy, dx + 2, dy + 1, col);
                g.fill(dx, dy + 1, dx + 3, dy + 3, col);
                g.fill(dx + 1, dy + 3, dx + 2, dy + 4, col);
                // Lit drops get a highlight pixel on the left, white when the gauge is full.
                if (on) g.fill(dx, dy + 1, dx + 1, dy + 2, full ? 0xFFFFFFFF : 0xFFFF6A7C);
            }
        }
    }

    /**
     * The three Thunder Saber drums, each filled by three beats; full drums pulse.
     */
    static void thunderDrums(GuiGraphics g, Minecraft minecraft, LocalPlayer player, int x, int y) {
        int beats = ThunderSaberFx.beats(player.getId());
        boolean pulse = minecraft.level != null && minecraft.level.getGameTime() / 5 % 2 == 0;
        for (int i = 0; i < 3; i++) {
            int dx = x + i * 9;
            // Each drum takes three beats in turn, so 5 beats give 3, 2 and 0. Counts above 9 or
            // below 0 are clamped.
            int filled = Math.max(0, Math.min(3, beats - i * 3));
            // Drum body and skin.
            g.fill(dx, y + 1, dx + 8, y + 9, 0xFF6E5020);
            g.fill(dx + 1, y + 2, dx + 7, y + 8, 0xFF2A2138);
            if (filled > 0) {
                int skin = filled == 3 ? (pulse ? 0xFFD9B8FF : 0xFFB58CFF) : 0xFF7A52C8;
                // The skin rises 2 px per beat from the drum's inner bottom and fills all 6 inner
                // rows at 3.
                g.fill(dx + 1, y + 8 - filled * 2, dx + 7, y + 8, skin);
            }
            // Rims; the top one lights when the drum is full.
            g.fill(dx, y, dx + 8, y + 1, filled == 3 ? 0xFFF2C94C : 0xFFC49A3E);
            g.fill(dx, y + 9, dx + 8, y + 10, 0xFF4A3410);
        }
    }

    public static KeyMapping slotKey(Minecraft minecraft, int slot) {
        // Indices inside the vanilla hotbar key array use those keys; any index past its end maps
        // to the mod's tenth combat-slot key.
        return slot < minecraft.options.keyHotbarSlots.length
                ? minecraft.options.keyHotbarSlots[slot]
                : PeldevexKeyMappings.COMBAT_SLOT_10;
    }
}
