/*
 * Draws a container screen with two parts: on the left, a filtered and paged grid of the recipes
 * the menu reports as known; on the right, a hand-drawn furnace panel driven by the menu's synced
 * data array and the player's qi from QiService. Each frame, renderBg draws the book and then the
 * panel. render then adds vanilla item tooltips, followed by the screen's own tooltips when the
 * cursor holds nothing and is not over a filled slot. The fan and qi buttons send one id on mouse
 * down and another on the next mouse release, while a recipe click stores the pick locally and
 * sends an id offset by ten. The book and the panel share chosen, page and the search text, which
 * listed, shown and the paging helpers reread on every call.
 */
package com.peldevex.client;

import com.peldevex.alchemy.AlchemyRecipes;
import com.peldevex.alchemy.PillFurnaceMenu;
import com.peldevex.qi.QiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pill furnace screen: a searchable, paged recipe book on the left and the
 * furnace panel on the right. Picking a recipe in the book sends its index to
 * the server; the panel shows water, herbs, fuel, heat, the target heat band,
 * step progress and the purity forecast, with held buttons for the fan and qi.
 */
public class PillFurnaceScreen extends AbstractContainerScreen<PillFurnaceMenu> {

    /**
     * Sprite ids and texture sheets in the default namespace: BOOK and FURNACE are whole sheets
     * blitted by region, and the others are GUI sprites drawn at a given size with blitSprite.
     */
    private static final ResourceLocation BOOK = ResourceLocation.withDefaultNamespace("textures/gui/recipe_book.png");
    private static final ResourceLocation FURNACE = ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");
    private static final ResourceLocation BURN = ResourceLocation.withDefaultNamespace("container/furnace/burn_progress");
    private static final ResourceLocation FLAME = ResourceLocation.withDefaultNamespace("container/furnace/lit_progress");
    private static final ResourceLocation RECIPE = ResourceLocation.withDefaultNamespace("recipe_book/crafting_overlay");
    private static final ResourceLocation RECIPE_HOT = ResourceLocation.withDefaultNamespace("recipe_book/crafting_overlay_highlighted");
    private static final ResourceLocation BUTTON = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation PAGE_BACK = ResourceLocation.withDefaultNamespace("recipe_book/page_backward");
    private static final ResourceLocation PAGE_BACK_HOT = ResourceLocation.withDefaultNamespace("recipe_book/page_backward_highlighted");
    private static final ResourceLocation PAGE_ON = ResourceLocation.withDefaultNamespace("recipe_book/page_forward");
    private static final ResourceLocation PAGE_ON_HOT = ResourceLocation.withDefaultNamespace("recipe_book/page_forward_highlighted");
    private static final ResourceLocation BUTTON_HOT = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    /**
     * Fill colours are opaque ARGB; TEXT, STATUS and PURE have no alpha byte and are only passed
     * to drawString as text colours.
     */
    private static final int GREY = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADE = 0xFF555555;
    private static final int SLOT = 0xFF8B8B8B;
    private static final int SLOT_D = 0xFF373737;
    private static final int TEXT = 0x404040;
    private static final int STATUS = 0x8A6A10;
    private static final int PURE = 0x2E7D32;
    private static final int QI = 0xFF2F8FD8;
    private static final int BAND = 0xFFF0C040;
    /**
     * Translation key suffixes indexed by the step number in data slot 1: index 0 is the step
     * without a heat band, and 1 to 3 are the steps that have one.
     */
    private static final String[] STEPS = {"prepare", "extract", "stabilize", "refine"};

    /**
     * Button rectangles relative to panel() and topPos, shared by drawing, click hit-testing and
     * tooltips.
     */
    private static final int FAN_X = 7;
    private static final int QI_X = 55;
    private static final int BUTTONS_Y = 42;
    private static final int BUTTON_W = 44;
    private static final int BUTTON_H = 16;

    /**
     * Thermometer tube inside the panel: 8 pixels wide and THERMO_H tall, with band markers drawn
     * 3 pixels outside each side.
     */
    private static final int THERMO_X = 152;
    private static final int THERMO_Y = 17;
    private static final int THERMO_H = 56;

    /**
     * search is created in init and keyPressed dereferences it without a null check; chosen is the
     * index of the last clicked recipe, -1 meaning none; page is zero-based and reset to 0 by the
     * search responder.
     */
    private EditBox search;
    private int chosen = -1;
    private int page;
    private static final int PER_PAGE = 15;

    /**
     * Set by a left press on the matching button and cleared on the next release of any mouse
     * button, which also sends the stop id.
     */
    private boolean fanHeld;
    private boolean qiHeld;

    /**
     * Page arrows, each 12 by 17, placed relative to leftPos and topPos.
     */
    private static final int BACK_X = 92;
    private static final int ON_X = 126;
    private static final int PAGE_Y = 143;

    /**
     * The width covers the book area and the 176-wide panel that starts at offset 149: 149 + 176 =
     * 325.
     */
    public PillFurnaceScreen(PillFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 325;
        imageHeight = 176;
    }

    /**
     * Prefixes the furnace key namespace, so t("fan") resolves gui.peldevex.furnace.fan with the
     * given arguments.
     */
    private static MutableComponent t(String key, Object... args) {
        return Component.translatable("gui.peldevex.furnace." + key, args);
    }

    @Override
    protected void init() {
        super.init();
        search = new EditBox(font, leftPos + 25, topPos + 13, 81, 14,
                Component.translatable("itemGroup.search"));
        search.setMaxLength(50);
        search.setTextColor(0xFFFFFF);
        search.setHint(Component.translatable("gui.recipebook.search_hint")
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        // Any edit to the query returns to the first page, so the filtered list is always shown
        // from its start.
        search.setResponder(text -> page = 0);
        addRenderableWidget(search);
    }

    /**
     * Left edge of the furnace panel, two pixels past the book's 147-pixel background.
     */
    private int panel() {
        return leftPos + 149;
    }

    /**
     * Rebuilt on every call in the order of AlchemyRecipes.ALL: it keeps recipes the menu reports
     * as known and, when the trimmed, lower-cased query is non-empty, those whose translated name
     * contains it; before init, search is null and everything known is kept.
     */
    private java.util.List<AlchemyRecipes.Recipe> listed() {
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        java.util.List<AlchemyRecipes.Recipe> list = new java.util.ArrayList<>();
        for (AlchemyRecipes.Recipe r : AlchemyRecipes.ALL) {
            if (!menu.knows(r) || !(q.isEmpty()
                    || Component.translatable(r.nameKey()).getString().toLowerCase(Locale.ROOT).contains(q))) {
                continue;
            }
            list.add(r);
        }
        return list;
    }

    /**
     * Column of list entry i: its place on the page is i mod 15, laid out five per row in 25-pixel
     * cells, so i = 17 gives place 2 and x = leftPos + 11 + 50.
     */
    private int recipeX(int i) {
        int slot = i % PER_PAGE;
        return leftPos + 10 + 1 + slot % 5 * 25;
    }

    /**
     * Row of entry i: places 0-4, 5-9 and 10-14 form three rows 25 pixels apart, starting at
     * topPos + 31.
     */
    private int recipeY(int i) {
        int slot = i % PER_PAGE;
        return topPos + 30 + 1 + slot / 5 * 25;
    }

    /**
     * Ceiling division with a floor of one page: an empty list shows 1/1, and 16 recipes give (16
     * + 14) / 15 = 2 pages.
     */
    private int pages(java.util.List<AlchemyRecipes.Recipe> list) {
        return Math.max(1, (list.size() + PER_PAGE - 1) / PER_PAGE);
    }

    private int first() {
        return page * PER_PAGE;
    }

    /**
     * Clamped to the list size; with 16 recipes on page 1, first() is 15 and end is 16, so one
     * entry is drawn.
     */
    private int end(java.util.List<AlchemyRecipes.Recipe> list) {
        return Math.min(list.size(), first() + PER_PAGE);
    }

    /**
     * The recipe loaded in the furnace, else the one picked in the book;
     * null when there is none or the player does not know it.
     */
    private AlchemyRecipes.Recipe shown() {
        AlchemyRecipes.Recipe inIt = AlchemyRecipes.byIndex(menu.data.get(7));
        // The loaded recipe in data slot 7 takes priority, so the book pick in chosen is only used
        // while that slot resolves to no recipe.
        AlchemyRecipes.Recipe r = inIt != null ? inIt : AlchemyRecipes.byIndex(chosen);
        return r != null && menu.knows(r) ? r : null;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // All drawing happens here, because renderLabels is left empty.
        book(g, mouseX, mouseY);
        furnacePanel(g, mouseX, mouseY);
    }

    private void book(GuiGraphics g, int mouseX, int mouseY) {
        // Left half: the recipe book background and the current page of recipes.
        int x = leftPos;
        int y = topPos;
        // Copies a 147 by 166 region starting at texel (1, 1) of the recipe book sheet.
        g.blit(BOOK, x, y, 1, 1, 147, 166);

        java.util.List<AlchemyRecipes.Recipe> list = listed();
        // Indices stay absolute into the filtered list; recipeX and recipeY reduce them modulo
        // PER_PAGE to cell positions.
        for (int i = first(); i < end(list); i++) {
            AlchemyRecipes.Recipe r = list.get(i);
            int bx = recipeX(i);
            int by = recipeY(i);
            boolean hot = mouseX >= bx && mouseX < bx + 25 && mouseY >= by && mouseY < by + 25;
            g.blitSprite(hot ? RECIPE_HOT : RECIPE, bx, by, 25, 25);
            g.renderItem(new ItemStack(r.resultItem()), bx + 4, by + 4);
            // Outlines in white whichever entry shown() resolves to; shown() is re-evaluated for
            // each entry.
            if (shown() == r) {
                outline(g, bx, by, 25, 25, LIGHT);
            }
        }
        // Arrows and the counter appear only when there is more than one page, and each arrow only
        // when a page exists in its direction.
        if (pages(list) > 1) {
            boolean backHot = over(mouseX, mouseY, x + BACK_X, y + PAGE_Y, 12, 17);
            boolean onHot = over(mouseX, mouseY, x + ON_X, y + PAGE_Y, 12, 17);
            if (page > 0) {
                g.blitSprite(backHot ? PAGE_BACK_HOT : PAGE_BACK, x + BACK_X, y + PAGE_Y, 12, 17);
            }
            if (page < pages(list) - 1) {
                g.blitSprite(onHot ? PAGE_ON_HOT : PAGE_ON, x + ON_X, y + PAGE_Y, 12, 17);
            }
            // A counter such as "2/3", centred at offset 116 in the gap between the back arrow
            // (ending at 104) and the forward arrow (starting at 126).
            String n = (page + 1) + "/" + pages(list);
            g.drawString(font, n, x + 116 - font.width(n) / 2, y + PAGE_Y + 5, 0xFFFFFF, false);
        }

        // Details of the shown recipe: heat band per step and qi cost per second.
        AlchemyRecipes.Recipe r = shown();
        if (r == null) {
            return;
        }
        int ty = y + 108;
        // A row is highlighted only when data slot 1 equals that step and the furnace actually
        // holds this recipe, not merely when it is picked in the book.
        int phase = menu.data.get(1);
        g.drawString(font, Component.translatable(r.nameKey()), x + 12, ty, 0xFFFFFF, false);
        // Only steps 1 to 3 are listed, each with the low-high heat band from r.band(i).
        for (int i = 1; i <= 3; i++) {
            AlchemyRecipes.Band b = r.band(i);
            boolean now = phase == i
                    && AlchemyRecipes.byIndex(menu.data.get(7)) == r;
            g.drawString(font, t("step." + STEPS[i]), x + 12, ty + 1 + i * 10,
                    now ? 0xFFD860 : 0xC0C0C0, false);
            g.drawString(font, b.low() + "-" + b.high(), x + 72, ty + 1 + i * 10,
                    now ? 0xFFD860 : 0xC0C0C0, false);
        }
        // Per-tick qi times 20 ticks per second, printed with no decimals; for example, 0.25 per
        // tick shows as 5.
        g.drawString(font, t("book.qi", String.format(Locale.ROOT, "%.0f", r.qiPerTick() * 20.0)),
                x + 12, ty + 42, 0x73C2F2, false);
    }

    private void furnacePanel(GuiGraphics g, int mouseX, int mouseY) {
        int x = panel();
        int y = topPos;
        int w = 176;
        int h = 176;

        // Stone panel: black border, light top and left edges, shaded bottom and right edges.
        g.fill(x + 1, y, x + w - 1, y + h, 0xFF000000);
        g.fill(x, y + 1, x + w, y + h - 1, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, GREY);
        // The light edges and the shaded edges are each two pixels thick, inside the black border.
        g.fill(x + 1, y + 1, x + w - 2, y + 3, LIGHT);
        g.fill(x + 1, y + 1, x + 3, y + h - 2, LIGHT);
        g.fill(x + 3, y + h - 3, x + w - 1, y + h - 1, SHADE);
        g.fill(x + w - 3, y + 3, x + w - 1, y + h - 1, SHADE);

        // A frame behind every menu slot.
        for (Slot s : menu.slots) {
            // Slot positions are relative to leftPos and topPos; the 18-pixel frame starts one
            // pixel up and left of the 16-pixel item area.
            slotFrame(g, leftPos + s.x - 1, topPos + s.y - 1);
        }

        // Data slots as this screen reads them: 0 heat, 1 step, 2 and 3 progress and target (shown
        // divided by 20), 4 and 5 band low and high, 6 fuel, 7 loaded recipe index, 8 known flag,
        // 9 herb count, 10 purity, and 11 flags whose bit with value 4 means water.
        ContainerData d = menu.data;
        int heat = d.get(0);
        int phase = d.get(1);
        int held = d.get(2);
        int hold = d.get(3);
        int lo = d.get(4);
        int hi = d.get(5);
        int fuel = d.get(6);
        int herbsIn = d.get(9);
        int purity = d.get(10);
        boolean water = (d.get(11) & 4) != 0;
        boolean known = d.get(8) == 1;
        AlchemyRecipes.Recipe inIt = AlchemyRecipes.byIndex(d.get(7));
        AlchemyRecipes.Recipe shown = shown();
        // Complete only when a recipe is loaded and the herb count equals its herb list size; a
        // three-herb recipe with two herbs in is incomplete.
        boolean complete = inIt != null && inIt.herbs().size() == herbsIn;

        g.drawString(font, title, x + 8, y + 6, TEXT, false);
        // During steps 1-3 with a non-zero target, shows progress in whole seconds (held 50 of
        // hold 200 prints 2 and 10); otherwise the first unmet condition, checked in the order
        // water, herbs, known, fuel, picks the message, and status.heat is shown when all are met.
        Component status = phase >= 1 && phase <= 3 && hold > 0
                ? t("status.step", t("step." + STEPS[phase]), held / 20, hold / 20)
                : t(!water ? "status.water"
                        : !complete ? "status.herbs"
                            : !known ? "status.unknown"
                                : fuel <= 0 ? "status.fire" : "status.heat");
        // Right-aligned so the text ends at x + 168.
        g.drawString(font, status, x + 168 - font.width(status), y + 6, STATUS, false);
        g.drawString(font, playerInventoryTitle, x + 8, y + 82, TEXT, false);

        // Ghost items in empty slots: the water bucket, the shown recipe's herbs and its result.
        if (!water) {
            // Ghost items go only into empty slots; the bucket ghost appears only without water,
            // and when water is present a blue strip is drawn on the panel instead.
            if (menu.slots.get(0).getItem().isEmpty()) {
                ghost(g, new ItemStack(Items.WATER_BUCKET), 0);
            }
        } else {
            g.fill(x + 8, y + 32, x + 24, y + 34, 0xFF4F96C8);
        }
        if (shown != null) {
            // Herb i of the shown recipe is ghosted into menu slot 1 + i; slot 5 gets the result.
            for (int i = 0; i < shown.herbs().size(); i++) {
                if (menu.slots.get(1 + i).getItem().isEmpty()) {
                    ghost(g, new ItemStack(shown.herbs().get(i).get()), 1 + i);
                }
            }
            if (menu.slots.get(5).getItem().isEmpty()) {
                ghost(g, new ItemStack(shown.resultItem()), 5);
            }
        }

        // Progress arrow (8 pixels per step) and fuel flame from the vanilla furnace sprites.
        g.blit(FURNACE, x + 88, y + 18, 79, 34, 24, 17);
        // Eight pixels per finished step plus the fraction of the current one; for example, step 2
        // with held 100 of hold 200 gives 8 + 800 / 200 = 12 of 24 pixels, and step 0 gives none.
        int done = phase >= 1 && phase <= 3 ? (phase - 1) * 8 + (hold > 0 ? 8 * held / hold : 0) : 0;
        if (done > 0) {
            // Draws only the leftmost `done` columns of the 24 by 16 burn sprite.
            g.blitSprite(BURN, 24, 16, 0, 0, x + 88, y + 18, done, 16);
        }
        if (fuel > 0) {
            // Fuel is scaled against 600 and clamped to 1..14, so any fuel shows at least one
            // pixel and 300 gives 7; both the sprite's v offset and the screen y are shifted by 14
            // - f so the flame grows upward.
            int f = Math.max(1, Math.min(14, 14 * fuel / 600));
            g.blitSprite(FLAME, 14, 14, 0, 14 - f, x + 117, y + 38 + 14 - f, 14, f);
        }

        // Thermometer: full scale is 1000 heat; the target band is marked on both sides.
        int tx = x + THERMO_X;
        int ty = y + THERMO_Y;
        g.fill(tx - 1, ty - 1, tx + 9, ty + THERMO_H + 1, SLOT_D);
        g.fill(tx, ty, tx + 8, ty + THERMO_H, 0xFF2A2A2A);
        // For example, heat 500 gives 500 * 56 / 1000 = 28 pixels; anything above 1000 fills the
        // whole tube.
        int level = Math.min(THERMO_H, heat * THERMO_H / 1000);
        for (int i = 0; i < level; i++) {
            // Each row takes the colour for its own height, so the gradient is fixed to the scale
            // and a low fill shows only blue tones.
            g.fill(tx + 1, ty + THERMO_H - 1 - i, tx + 7, ty + THERMO_H - i, heatColour(i / (float) THERMO_H));
        }
        // Markers appear only when hi > 0. A 400-600 band runs from 56 - 33 to 56 - 22 below ty,
        // and bottom + 1 keeps a one-pixel mark when lo equals hi.
        if (hi > 0) {
            int top = ty + THERMO_H - hi * THERMO_H / 1000;
            int bottom = ty + THERMO_H - lo * THERMO_H / 1000;
            g.fill(tx - 3, top, tx - 1, bottom + 1, BAND);
            g.fill(tx + 9, top, tx + 11, bottom + 1, BAND);
        }
        if (heat > 0) {
            // A one-pixel white line across the tube marks the current heat level.
            g.fill(tx - 1, ty + THERMO_H - level, tx + 9, ty + THERMO_H - level + 1, LIGHT);
        }

        // Fan and qi buttons, then the player's qi bar.
        button(g, x + FAN_X, y + BUTTONS_Y, t("fan"), fanHeld, mouseX, mouseY);
        button(g, x + QI_X, y + BUTTONS_Y, t("qi"), qiHeld, mouseX, mouseY);
        double qi = QiService.getQi(minecraft.player);
        // qiMax is floored at 1, so the division is never by zero, and the fraction is clamped to
        // 1 so the fill stays within 90 pixels.
        double qiMax = Math.max(1.0, QiService.getQiMax(minecraft.player));
        g.fill(x + 7, y + 62, x + 99, y + 66, SLOT_D);
        g.fill(x + 8, y + 63,
                x + 8 + (int) (90.0 * Math.min(1.0, qi / qiMax)), y + 65, QI);

        // Markers for the four steps: done, current or pending.
        for (int i = 0; i < 4; i++) {
            // Step 0 counts as done once the herbs are complete, even while data slot 1 is still
            // 0; a marker is current only when it matches the step and is not already done.
            boolean stepDone = phase > i || (i == 0 && complete);
            boolean now = phase == i && !stepDone;
            int px = x + 8 + i * 7;
            g.fill(px, y + 70, px + 5, y + 75, SLOT_D);
            g.fill(px + 1, y + 71, px + 4, y + 74,
                    stepDone ? 0xFF3C9A3C : now ? BAND : SLOT);
        }
        // Purity appears only once the herbs are complete, right-aligned to x + 99, where the qi
        // bar ends.
        if (complete) {
            String p = purity + "%";
            g.drawString(font, p, x + 99 - font.width(p), y + 69, PURE, false);
        }
    }

    /**
     * Sunken 18 by 18 frame: dark top and left edges, light bottom and right edges.
     */
    private void slotFrame(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, SLOT);
        g.fill(x, y, x + 17, y + 1, SLOT_D);
        g.fill(x, y, x + 1, y + 17, SLOT_D);
        g.fill(x + 1, y + 17, x + 18, y + 18, LIGHT);
        g.fill(x + 17, y + 1, x + 18, y + 18, LIGHT);
    }

    private void ghost(GuiGraphics g, ItemStack stack, int slot) {
        Slot s = menu.slots.get(slot);
        int sx = leftPos + s.x;
        int sy = topPos + s.y;
        // renderFakeItem draws just the item icon, with no count.
        g.renderFakeItem(stack, sx, sy);
        // Grey translucent overlay, as the recipe book does for ghost recipes.
        g.fill(RenderType.guiGhostRecipeOverlay(), sx, sy, sx + 16, sy + 16, 0x808B8B8B);
    }

    private void button(GuiGraphics g, int x, int y, Component label, boolean held, int mouseX, int mouseY) {
        // A held button stays highlighted even after the cursor leaves it.
        boolean hot = held || over(mouseX, mouseY, x, y, BUTTON_W, BUTTON_H);
        g.blitSprite(hot ? BUTTON_HOT : BUTTON, x, y, BUTTON_W, BUTTON_H);
        g.drawCenteredString(font, label, x + BUTTON_W / 2, y + 4,
                held ? 0xFFFFA0 : 0xFFFFFF);
    }

    /**
     * Four one-pixel lines along the inside of the w by h rectangle.
     */
    private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    /**
     * Half-open test: the right and bottom edges are excluded, matching the hover test in book().
     */
    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Thermometer colour: blue to orange over the lower half, orange to red over the upper half.
     */
    private static int heatColour(float v) {
        // v is a row's fraction of the tube height: 0 gives the blue, 0.5 the orange, and values
        // near 1 approach the red.
        return v < 0.5f
                ? lerp(0xFF3C6EAA, 0xFFE08C28, v / 0.5f)
                : lerp(0xFFE08C28, 0xFFC83C28, (v - 0.5f) / 0.5f);
    }

    /**
     * Per-channel linear blend with t clamped to [0, 1] and alpha forced opaque; halfway between
     * red channels 0x3C and 0xE0 gives 60 + 164 * 0.5 = 142.
     */
    private static int lerp(int a, int b, float t) {
        t = Math.max(0, Math.min(1, t));
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int gr = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (gr << 8) | bl;
    }

    /**
     * At most one custom tooltip is shown: recipe cells are checked first, then the first six
     * slots, then the thermometer, fan, qi and step strip in an else chain.
     */
    private void tooltips(GuiGraphics g, int mouseX, int mouseY) {
        int x = panel();
        int y = topPos;
        ContainerData d = menu.data;
        java.util.List<AlchemyRecipes.Recipe> list = listed();

        for (int i = first(); i < end(list); i++) {
            if (over(mouseX, mouseY, recipeX(i), recipeY(i), 25, 25)) {
                AlchemyRecipes.Recipe r = list.get(i);
                java.util.List<Component> lines = java.util.List.of(
                        Component.translatable(r.nameKey()),
                        t("book.fill").withStyle(ChatFormatting.GRAY));
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
                return;
            }
        }

        AlchemyRecipes.Recipe shown = shown();
        // Only empty slots get a hint, since render already gives filled slots the vanilla item
        // tooltip; the hit area is the 18-pixel frame.
        for (int i = 0; i < 6; i++) {
            Slot s = menu.slots.get(i);
            if (!s.getItem().isEmpty() || !over(mouseX, mouseY,
                    leftPos + s.x - 1, topPos + s.y - 1, 18, 18)) {
                continue;
            }
            Component tip = switch (i) {
                case 0 -> t((d.get(11) & 4) != 0 ? "slot.water_in" : "slot.water");
                case 4 -> t("slot.fuel");
                case 5 -> t("slot.out");
                // Slots 1 to 3 name the shown recipe's herb and its role, with the role enum name
                // lower-cased into a key; without a shown recipe, or past its herb count, a
                // generic hint is used.
                default -> shown != null && i - 1 < shown.herbs().size()
                        ? t("slot.herb",
                        t("role." + shown.herbs().get(i - 1).role().name().toLowerCase(Locale.ROOT)),
                        shown.herbs().get(i - 1).get().getDescription())
                        : t("slot.herb_any");
            };
            g.renderTooltip(font, tip, mouseX, mouseY);
            return;
        }

        // The hit area includes the band markers: 14 wide from tx - 3 to tx + 11.
        if (over(mouseX, mouseY, x + THERMO_X - 3, y + THERMO_Y - 1, 14, THERMO_H + 2)) {
            var lines = new java.util.ArrayList<>(java.util.List.<Component>of(
                    t("heat_tip", d.get(0))));
            if (d.get(5) > 0) {
                lines.add(t("band_tip", d.get(4), d.get(5)).withStyle(ChatFormatting.GOLD));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        } else if (over(mouseX, mouseY, x + FAN_X, y + BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            g.renderTooltip(font, t("fan_tip"), mouseX, mouseY);
        } else if (over(mouseX, mouseY, x + QI_X, y + BUTTONS_Y, BUTTON_W, BUTTON_H)) {
            g.renderTooltip(font, t("qi_tip"), mouseX, mouseY);
        } else if (over(mouseX, mouseY, x + 7, y + 69, 92, 8)) {
            var lines = new java.util.ArrayList<Component>();
            for (int i = 0; i < 4; i++) {
                // Colours depend on data slot 1 alone: green when passed, gold when current, grey
                // when pending. Unlike the markers, step 0 is not marked done here just because
                // the herbs are complete.
                lines.add(t("step." + STEPS[i]).withStyle(d.get(1) > i ? ChatFormatting.GREEN
                        : d.get(1) == i ? ChatFormatting.GOLD : ChatFormatting.GRAY));
            }
            int purity = d.get(10);
            if (purity > 0) {
                // The toxicity word follows purity: 75 or more is low, 50 to 74 is medium, below
                // 50 is high, so 60 shows medium.
                lines.add(t("forecast", purity, Component.translatable("gui.peldevex.furnace.toxicity."
                        + (purity >= 75 ? "low" : purity >= 50 ? "medium" : "high"))));
            }
            g.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }

    /**
     * Sends the id to the server as a container button click; nothing is sent when there is no
     * game mode.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            int x = panel();
            int y = topPos;
            // Buttons are tested before paging and recipes; ids 0 and 3 start the fan and qi, and
            // mouseReleased sends 1 and 4 to stop them.
            if (over(mx, my, x + FAN_X, y + BUTTONS_Y, BUTTON_W, BUTTON_H)) {
                fanHeld = true;
                press(0);
                return true;
            }
            if (over(mx, my, x + QI_X, y + BUTTONS_Y, BUTTON_W, BUTTON_H)) {
                qiHeld = true;
                press(3);
                return true;
            }
            java.util.List<AlchemyRecipes.Recipe> list = listed();
            // Arrows are hit-tested only under the same conditions that make book() draw them.
            if (page > 0 && over(mx, my, leftPos + BACK_X, topPos + PAGE_Y, 12, 17)) {
                page--;
                return true;
            }
            if (page < pages(list) - 1 && over(mx, my, leftPos + ON_X, topPos + PAGE_Y, 12, 17)) {
                page++;
                return true;
            }
            for (int i = first(); i < end(list); i++) {
                if (over(mx, my, recipeX(i), recipeY(i), 25, 25)) {
                    AlchemyRecipes.Recipe r = list.get(i);
                    // chosen is set locally so the book shows the pick while no recipe is loaded;
                    // ids start at 10, so recipe 2 sends 12, clear of the button ids 0 to 4.
                    chosen = r.index();
                    // Recipe buttons start at id 10.
                    press(10 + r.index());
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Release fires for any mouse button and cursor position, so dragging off a button still
        // sends the stop id.
        if (fanHeld) {
            fanHeld = false;
            press(1);
        }
        if (qiHeld) {
            qiHeld = false;
            press(4);
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While searching, every key but Escape goes to the search box.
        if (search.isFocused() && key != 256) {
            search.keyPressed(key, scan, modifiers);
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Labels are drawn in renderBg.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // super.render draws the background, slots and items; the vanilla tooltip for a hovered
        // filled slot or a carried item follows.
        super.render(g, mouseX, mouseY, partial);
        renderTooltip(g, mouseX, mouseY);
        // Custom tooltips are skipped while an item is carried or a filled slot is hovered, so two
        // tooltips never overlap.
        if (menu.getCarried().isEmpty() && (hoveredSlot == null || !hoveredSlot.hasItem())) {
            tooltips(g, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the furnace screen is open.
        return false;
    }
}
