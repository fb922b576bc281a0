/*
 * Builds a non-pausing screen from the local player's martial and method data, snapshotted in init
 * so the layout and labels match what the widgets were built from. Buttons only send payloads to
 * the server and never edit that data; tick notices when the synced data no longer equals the
 * snapshot and rebuilds every widget. Sections stack top to bottom: the technique grid, the bar
 * slots, the art grid, the strikes row and the method row. Each section's y comes from how many
 * four-wide rows the grids above it need. A picked technique is held only on this screen until a
 * slot is left-clicked; a right click over a slot clears it.
 */
package com.peldevex.client;

import com.peldevex.client.hud.HudSize;
import com.peldevex.cultivation.CultivationMethod;
import com.peldevex.cultivation.MethodData;
import com.peldevex.cultivation.MethodService;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialData;
import com.peldevex.martial.MartialService;
import com.peldevex.network.CultivationPayloads;
import com.peldevex.network.TechniquePayloads;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cultivator's profile, opened with the profile key: the one place to put learned techniques
 * into the combat bar's slots, set the main art and its four strikes, switch the practised
 * method, and change the HUD size. Pick a technique, then a slot to bind it (a right click clears
 * the slot); a strike slot cycles through the strikes that fit it.
 */
public final class ProfileScreen extends Screen {
    /**
     * The side of a bar slot's icon square in pixels; the layout also uses it to space the bar and
     * the rows below it.
     */
    private static final int ICON = 20;
    private static final int GAP = 4;
    /**
     * The vertical pitch of the button grids: a 20-pixel button plus 4 pixels of space.
     */
    private static final int ROW = 24;
    /**
     * The y of the first technique row; its heading is drawn 12 pixels above.
     */
    private static final int TOP = 36;
    /** A bar slot's width, its gap included. */
    private static final int SLOT = ICON + GAP + 6;
    /**
     * ARGB text colours: INK for the title, MUTED for the section headings, CHOSEN for the picked
     * technique and the current main art.
     */
    private static final int INK = 0xFFF3EBD4;
    private static final int MUTED = 0xFFA89F8A;
    private static final int CHOSEN = 0xFFE0B040;

    /** The technique picked to bind next. */
    @Nullable
    private ResourceLocation picked;
    /** What the widgets were built from; a change from the server rebuilds them. */
    private MartialData shownMartial;
    /**
     * Compared by equals in tick, like shownMartial, to spot a method change.
     */
    private MethodData shownMethod;

    /**
     * Private, so the only way in is through open.
     */
    private ProfileScreen() {
        super(Component.translatable("gui.peldevex.profile.title"));
    }

    /**
     * Replaces whatever screen is open with a fresh one, so nothing is picked yet.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new ProfileScreen());
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen, so server syncs still arrive and tick can
        // react to them.
        return false;
    }

    /**
     * Null while no world is loaded.
     */
    private static LocalPlayer player() {
        return Minecraft.getInstance().player;
    }

    @Override
    protected void init() {
        LocalPlayer player = player();
        // With no player, no widgets are built and the snapshots stay null; render then skips its
        // text and tick closes the screen.
        if (player == null) return;
        shownMartial = MartialService.data(player);
        shownMethod = MethodService.data(player);
        // Content is laid out from a 300-pixel column centred on the screen, which fits up to four
        // 100-pixel grid cells side by side.
        int left = width / 2 - 150;

        // The known castable techniques: a click picks one.
        List<ResourceLocation> techniques = castable(shownMartial);
        // Button i goes to column i % 4 and row i / 4; for example i = 5 sits at x left + 100, y
        // TOP + 24.
        for (int i = 0; i < techniques.size(); i++) {
            ResourceLocation id = techniques.get(i);
            // The lookup is not null here because castable drops unknown ids.
            addRenderableWidget(Button.builder(Component.translatable(MartialArts.technique(id).translationKey()),
                    b -> picked = id).bounds(left + i % 4 * 100, TOP + i / 4 * ROW, 96, 20).build());
        }

        // The ten bar slots: the picked technique goes into the clicked one.
        for (int slot = 0; slot < MartialData.BAR_SLOTS; slot++) {
            // A copy of the loop index, because the lambda can only capture an effectively final
            // variable.
            int s = slot;
            // Slots 0 to 8 are labelled 1 to 9 and slot 9 is labelled 0, like the number keys.
            addRenderableWidget(Button.builder(Component.literal(String.valueOf((slot + 1) % 10)), b -> {
                // With nothing picked, a left click does nothing. The lambda does not clear
                // picked, and init does not reset it, so the same technique can be bound to
                // several slots in turn.
                if (picked != null) PacketDistributor.sendToServer(new TechniquePayloads.Assign(s, Optional.of(picked)));
            }).bounds(left + slot * SLOT, barY() + ICON + 2, SLOT - GAP, 12).build());
        }

        // The main art, one button per known art.
        List<ResourceLocation> arts = arts(shownMartial);
        // The same four-wide grid as the techniques, starting at artsY.
        for (int i = 0; i < arts.size(); i++) {
            ResourceLocation art = arts.get(i);
            // The lookup is not null here because arts drops unknown ids.
            addRenderableWidget(Button.builder(Component.translatable(MartialArts.art(art).translationKey()),
                    b -> PacketDistributor.sendToServer(new TechniquePayloads.SetMainArt(art)))
                    .bounds(left + i % 4 * 100, artsY() + i / 4 * ROW, 96, 20).build());
        }

        // The main art's four strikes; a click moves to the next strike that fits the slot.
        shownMartial.passive().ifPresent(passive -> {
            // A button's position in this list is the strike slot index sent to the server.
            List<ResourceLocation> strikes = shownMartial.strikes(passive);
            for (int slot = 0; slot < strikes.size(); slot++) {
                int s = slot;
                MartialArts.Strike strike = passive.strike(strikes.get(slot));
                // A strike id the passive does not know is labelled "?".
                Component name = strike == null ? Component.literal("?") : Component.translatable(strike.translationKey());
                // The strike in place when the widgets were built is passed as the current one for
                // the cycle.
                addRenderableWidget(Button.builder(name, b -> nextStrike(passive, s, strikes.get(s)))
                        .bounds(left + slot * 76, strikesY(), 72, 20).build());
            }
        });

        // The practised method, one button per known method.
        int i = 0;
        // i counts only known methods, so the buttons sit in one row without gaps. The row sits
        // below the strikes row's space whether or not a main art is set.
        for (CultivationMethod method : CultivationMethod.values()) {
            if (!shownMethod.knows(method)) continue;
            addRenderableWidget(Button.builder(Component.translatable(method.key()),
                    b -> PacketDistributor.sendToServer(new CultivationPayloads.PractiseMethod(method.id())))
                    .bounds(left + i++ * 100, strikesY() + ROW + 12, 96, 20).build());
        }

        // The HUD size cycles.
        addRenderableWidget(Button.builder(Component.translatable("gui.peldevex.hud_size." + HudSize.current().id()),
                b -> {
                    // The HUD size changes only on this client, with no payload; the rebuild
                    // refreshes the button's label.
                    HudSize.set(HudSize.current().next());
                    rebuildWidgets();
                }).bounds(width - 110, height - 30, 100, 20).build());
    }

    /**
     * Sorting gives one fixed order, so init and barY see the same list. Unknown and non-castable
     * ids are dropped.
     */
    private static List<ResourceLocation> castable(MartialData data) {
        return data.techniques().stream().sorted().filter(id -> {
            MartialArts.Technique technique = MartialArts.technique(id);
            return technique != null && technique.castable();
        }).toList();
    }

    /**
     * Sorted and filtered like castable; arts unknown to MartialArts are left out.
     */
    private static List<ResourceLocation> arts(MartialData data) {
        return data.arts().stream().sorted().filter(id -> MartialArts.art(id) != null).toList();
    }

    /**
     * The number of four-wide rows, rounded up and at least one, so an empty grid still takes a
     * row: 0 gives 1, 4 gives 1, 5 gives 2.
     */
    private static int rows(int buttons) {
        return Math.max(1, (buttons + 3) / 4);
    }

    /**
     * For example, 6 castable techniques need 2 rows: 36 + 48 + 14 = 98.
     */
    private int barY() {
        return TOP + rows(castable(shownMartial).size()) * ROW + 14;
    }

    private int artsY() {
        // Leaves room for the icons, the slot buttons under them (ICON + 2 to ICON + 14 below
        // barY) and the art heading 12 pixels above.
        return barY() + ICON + 32;
    }

    private int strikesY() {
        // One grid's worth of rows below the start of the art grid.
        return artsY() + rows(arts(shownMartial).size()) * ROW;
    }

    /**
     * Finds the current strike's index in the passive's list (the last match, or 0 if it is
     * absent). It then walks forward around the list and sends the first strike that fits the slot
     * and differs from the current one. With [a, b, c] and current b, it tries c, then a, then b,
     * which is skipped. If none fits, nothing is sent.
     */
    private static void nextStrike(MartialArts.Passive passive, int slot, ResourceLocation current) {
        List<MartialArts.Strike> all = passive.strikes();
        int at = 0;
        for (int i = 0; i < all.size(); i++) if (all.get(i).id().equals(current)) at = i;
        for (int step = 1; step <= all.size(); step++) {
            ResourceLocation next = all.get((at + step) % all.size()).id();
            if (passive.fits(slot, next) && !next.equals(current)) {
                PacketDistributor.sendToServer(new TechniquePayloads.SetStrike(slot, next));
                return;
            }
        }
    }

    /** A right click on a bar slot clears it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 1 is the right mouse button.
        if (button == 1) {
            int slot = slotAt(mouseX, mouseY);
            // -1 means outside every slot; such clicks go on to the normal widget handling.
            if (slot >= 0) {
                PacketDistributor.sendToServer(new TechniquePayloads.Assign(slot, Optional.empty()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The hit area runs from the icon's top to the bottom of the slot button beneath it (ICON + 14
     * pixels). Each slot's width is SLOT - GAP, the same as its button.
     */
    private int slotAt(double mouseX, double mouseY) {
        int left = width / 2 - 150;
        int y = barY();
        if (mouseY < y || mouseY > y + ICON + 14) return -1;
        for (int slot = 0; slot < MartialData.BAR_SLOTS; slot++) {
            int x = left + slot * SLOT;
            if (mouseX >= x && mouseX < x + SLOT - GAP) return slot;
        }
        return -1;
    }

    @Override
    public void tick() {
        LocalPlayer player = player();
        // The player is gone, for example after leaving the world, so the screen closes.
        if (player == null) {
            onClose();
            return;
        }
        // The data is re-read each tick. rebuildWidgets reruns init, which takes fresh snapshots,
        // so labels and strike cycles follow the server's state.
        if (!MartialService.data(player).equals(shownMartial) || !MethodService.data(player).equals(shownMethod)) {
            rebuildWidgets();
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first; the headings and icons are then drawn over the background.
        super.render(g, mouseX, mouseY, partialTick);
        LocalPlayer player = player();
        // shownMartial is null when init ran without a player.
        if (player == null || shownMartial == null) return;
        int left = width / 2 - 150;
        g.drawCenteredString(font, title, width / 2, 10, INK);
        g.drawString(font, Component.translatable("gui.peldevex.profile.techniques"), left, TOP - 12, MUTED);
        int bar = barY();
        g.drawString(font, Component.translatable("gui.peldevex.profile.bar"), left, bar - 12, MUTED);
        for (int slot = 0; slot < MartialData.BAR_SLOTS; slot++) {
            // The 3-pixel offset centres the 20-pixel icon over its 26-pixel (SLOT - GAP) button.
            int x = left + slot * SLOT + 3;
            Optional<ResourceLocation> bound = shownMartial.slot(slot);
            if (bound.isPresent()) {
                MartialArts.Technique technique = MartialArts.technique(bound.get());
                Component name = technique == null ? Component.literal("?") : Component.translatable(technique.translationKey());
                TechniqueIcons.draw(g, bound.get(), name, x, bar, ICON, 0xFF2E8A72);
            } else {
                // An empty slot is a translucent dark square of the same size.
                g.fill(x, bar, x + ICON, bar + ICON, 0x80101820);
            }
        }
        // The picked technique is named on the right half of the bar's heading line.
        if (picked != null) {
            MartialArts.Technique technique = MartialArts.technique(picked);
            if (technique != null) {
                g.drawString(font, Component.translatable("gui.peldevex.profile.picked",
                        Component.translatable(technique.translationKey())), left + 150, bar - 12, CHOSEN);
            }
        }
        g.drawString(font, Component.translatable("gui.peldevex.profile.main_art"), left, artsY() - 12, MUTED);
        // Optional.map turns a null art lookup into an empty result, so an unknown main art draws
        // no name.
        shownMartial.mainArt().map(MartialArts::art).ifPresent(art -> g.drawString(font,
                Component.translatable(art.translationKey()), left + 150, artsY() - 12, CHOSEN));
        // The practised method's name is drawn on the line just above the method buttons.
        g.drawString(font, Component.translatable("gui.peldevex.profile.method",
                Component.translatable(shownMethod.method().key())), left, strikesY() + ROW, MUTED);
    }
}
