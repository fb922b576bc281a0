package com.peldevex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.peldevex.item.MurimItems;
import com.peldevex.network.ScrollShopPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The sage's shop, drawn as a scroll that unrolls and then lists its goods,
 * six to a page; the mouse wheel pages through longer lists.
 *
 * <p>The wares come with the screen when it opens; the purse shown is read
 * from the player's inventory, and the only packet sent from here is the buy.
 */
public final class ScrollShopScreen extends Screen {

    /** The font every text on this screen is drawn in. */
    private static final Style TEXT =
            Style.EMPTY.withFont(ResourceLocation.fromNamespaceAndPath("peldevex", "manuscript"));

    private static final ResourceLocation SCROLL =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/gui/sage_scroll.png");
    private static final ResourceLocation PARTS =
            ResourceLocation.fromNamespaceAndPath("peldevex", "textures/gui/sage_scroll_parts.png");

    // Texture sizes in pixels
    private static final int SCROLL_W = 592;
    private static final int SCROLL_H = 502;
    private static final int PARTS_W = 644;
    private static final int PARTS_H = 128;

    // Scroll plate on screen, at half the texture's resolution, and the manuscript area inside it
    private static final int MW = SCROLL_W / 2;
    private static final int MH = SCROLL_H / 2;
    /**
     * With the plate at 296 by 251, the manuscript is 296 - 2 * 13 = 270 wide.
     */
    private static final int PX = 13;
    private static final int PY = 12;
    private static final int PW = MW - 2 * PX;              // the manuscript width
    private static final int PH = 227;

    // Rollers, wider than the plate
    private static final int ROLLER_W = PARTS_W / 2;
    private static final int ROLLER_H = 13;

    // Where the goods sit
    private static final int ROWS_Y = 96;
    private static final int ROW = 19;
    private static final int VISIBLE = 6;

    // Ink colours
    private static final int INK = 0xFF24140A;
    private static final int TITLE = 0xFF2A1608;
    private static final int MUTED = 0xFF8A6A3A;
    private static final int PRICE = 0xFF5A3408;
    private static final int PURSE = 0xFF4A2A10;
    /**
     * A float, so the unroll progress in render divides without truncating.
     */
    private static final float UNROLL = 12f;            // ticks

    private final ScrollShopPayloads.Open shop;
    private int ticks;
    /**
     * Clamped to 0..maxFirst() both when drawn and when scrolled.
     */
    private int first;          // index of the first good on the open page
    /**
     * Reset every frame and set only while the contents are drawn, so until the scroll has fully
     * unrolled nothing is hovered and clicks fall through to the base screen.
     */
    private int hovered = -1;   // index of the good under the cursor
    private boolean hoveredSeal;    // cursor on the buy seal (the only place a good can be bought)

    private ScrollShopScreen(ScrollShopPayloads.Open shop) {
        super(Component.translatable("gui.peldevex.sage_shop.title"));
        this.shop = shop;
    }

    /** Opens the scroll on the client thread, with a page-turn sound. */
    public static void open(ScrollShopPayloads.Open shop) {
        var mc = Minecraft.getInstance();
        mc.execute(() -> {
            mc.setScreen(new ScrollShopScreen(shop));
            mc.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 0.7f, 1.0f));
        });
    }

    /** The shop of the open scroll screen, or null if none is open. */
    public static ScrollShopPayloads.Open current() {
        return Minecraft.getInstance().screen instanceof ScrollShopScreen s ? s.shop : null;
    }

    private static Component styled(Component text) {
        // withStyle changes a MutableComponent in place, so copying first leaves the caller's
        // component, such as a ware's name or the title, unstyled.
        return text.copy().withStyle(TEXT);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        ticks++;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.fillGradient(0, 0, this.width, this.height, 0x60000000, 0xA0000000);
    }

    /** Scale that fits the whole scroll, rollers included, on screen; never above 1. */
    private float scale() {
        // Fits the plate plus both rollers (251 + 2 * 13 = 277 high, 322 wide) inside a 4-pixel
        // margin. On a screen 200 high, 192 / 277 gives about 0.69.
        return Math.min(1f, Math.min((this.height - 8) / (float) (MH + 2 * ROLLER_H),
                (this.width - 8) / (float) ROLLER_W));
    }

    /**
     * Centres the plate only; the rollers overhang it on every side.
     */
    private float left() { return (this.width - MW * scale()) / 2f; }
    private float top() { return (this.height - MH * scale()) / 2f; }

    private int purse() {
        if (minecraft == null || minecraft.player == null) {
            return 0;
        }
        // Only shown in the foot and used to dim seals; a click on a dimmed seal still sends the
        // buy.
        return minecraft.player.getInventory().countItem(MurimItems.GOLD_YUANBAO.get());
    }

    private List<ScrollShopPayloads.Ware> wares() {
        return shop.wares();
    }

    /** Highest index the first shown good can have. */
    private int maxFirst() {
        // Ten wares give 4; six or fewer give 0, so there is no paging.
        return Math.max(0, wares().size() - VISIBLE);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // super.render paints the background gradient first, so the scroll lands on top of it.
        super.render(g, mouseX, mouseY, partial);

        float s = scale();
        // Mouse position in the scroll's own unscaled coordinates, the space the hit areas in
        // contents are measured in.
        float mx = (mouseX - left()) / s;
        float my = (mouseY - top()) / s;

        // Unroll, easing out over UNROLL ticks
        float t = Mth.clamp((ticks + partial) / UNROLL, 0f, 1f);
        // Cubic ease-out: halfway through the time, 0.875 of the plate is shown.
        t = 1f - (1f - t) * (1f - t) * (1f - t);
        // Never 0, so the blit below always has a height.
        int shown = Math.max(1, Math.round(MH * t));

        var pose = g.pose();
        pose.pushPose();
        pose.translate(left(), top(), 0);
        pose.scale(s, s, 1f);

        // The plate, revealed as far as it has unrolled.
        g.blit(SCROLL, 0, 0, MW, shown, 0f, 0f, SCROLL_W, 2 * shown, SCROLL_W, SCROLL_H);

        hovered = -1;
        this.hoveredSeal = false;
        // The clamp makes t exactly 1 once UNROLL ticks have passed, so the contents appear only
        // then.
        if (t >= 1f) {
            contents(g, mx, my);
        }

        // The rollers: two end caps, the top roller, and the bottom roller at the unrolled edge.
        int rx = (MW - ROLLER_W) / 2;
        // rx is (296 - 322) / 2 = -13, so the rollers stick out 13 pixels past each side of the
        // plate.
        g.blit(PARTS, rx + 6, 2, 10, 25, 0f, 30f, 20, 50, PARTS_W, PARTS_H);
        g.blit(PARTS, rx + ROLLER_W - 16, 2, 10, 25, 0f, 30f, 20, 50, PARTS_W, PARTS_H);
        g.blit(PARTS, rx, -11, ROLLER_W, ROLLER_H, 0f, 0f, PARTS_W, 2 * ROLLER_H, PARTS_W, PARTS_H);
        // The bottom roller follows the unrolled edge down as the plate is revealed.
        g.blit(PARTS, rx, shown - 2, ROLLER_W, ROLLER_H, 0f, 0f, PARTS_W, 2 * ROLLER_H, PARTS_W, PARTS_H);

        pose.popPose();

        // Item tooltip for the good under the cursor, except over its seal.
        if (hovered >= 0 && !hoveredSeal) {
            // Drawn after popPose, so the tooltip uses raw screen coordinates rather than the
            // scaled scroll space.
            g.renderTooltip(font, wares().get(hovered).icon(), mouseX, mouseY);
        }
    }

    private void contents(GuiGraphics g, float mx, float my) {
        int x0 = PX, y0 = PY, w = PW, cx = PX + w / 2;
        var pose = g.pose();

        Component title = styled(this.title);
        pose.pushPose();
        pose.translate(cx, y0 + 9, 0);
        pose.scale(1.5f, 1.5f, 1f);
        g.drawString(font, title, -font.width(title) / 2, 0, TITLE, false);
        pose.popPose();

        Component motto = styled(Component.translatable("gui.peldevex.sage_shop.motto"));
        g.drawString(font, motto, cx - font.width(motto) / 2, y0 + 26, MUTED, false);

        int purse = purse();
        first = Mth.clamp(first, 0, maxFirst());
        // Stops early on a last page holding fewer than six goods.
        for (int line = 0; line < VISIBLE && first + line < wares().size(); line++) {
            int index = first + line;
            var ware = wares().get(index);
            int ry = y0 + ROWS_Y + line * ROW;

            // Hit areas: the whole line, and the buy seal at its right end
            boolean over = mx >= x0 + 6 - 2 && mx < x0 + w - 6 + 2
                    && my >= ry && my < ry + ROW;
            // The seal is drawn 16 wide at w - 30; this hit box is 2 pixels wider on each side.
            boolean onSeal = over && mx >= x0 + w - 32 && mx < x0 + w - 12;

            // Hover: a darker band across the whole line.
            if (over) {
                this.hovered = index;
                this.hoveredSeal = onSeal;
                g.blit(PARTS, cx - 250 / 2, ry - 1, 250, 20, 0f, 88f, 250 * 2, 20 * 2, PARTS_W, PARTS_H);
            }
            // The hairline under each line
            g.blit(PARTS, x0 + 6 + 7, ry + ROW - 3, w - 26, 3, 0f, 84f, (w - 26) * 2, 6, PARTS_W, PARTS_H);

            g.renderItem(ware.icon(), x0 + 10, ry);
            if (!ware.forSale()) {
                // Goods not yet for sale are greyed out.
                g.fill(x0 + 10, ry, x0 + 10 + 16, ry + 16, 0xA8EADAB0);
            }

            // The name, shrunk to fit its column when it is too wide.
            Component name = styled(ware.name());
            // Names start at x0 + 32, and the difficulty marks at x0 + 168; 32 + 134 = 166 leaves
            // a 2-pixel gap.
            int room = 134;
            int nw = font.width(name);
            pose.pushPose();
            pose.translate(x0 + 32, ry + 5, 0);
            // A 201-pixel name is scaled to 134 / 201, about 0.67.
            if (nw > room) pose.scale(room / (float) nw, room / (float) nw, 1f);
            g.drawString(font, name, 0, 0, ware.forSale() ? INK : MUTED, false);
            pose.popPose();

            // Difficulty: four marks, filled up to the ware's rating.
            if (ware.difficulty() > 0 && ware.forSale()) {
                // A rating of 4 or more fills all four marks.
                for (int k = 0; k < 4; k++) {
                    g.blit(PARTS, x0 + 168 + k * 7, ry + 4, 7, 7,
                            k < ware.difficulty() ? 30f : 50f, 30f, 14, 14, PARTS_W, PARTS_H);
                }
            }

            if (!ware.forSale()) {
                Component later = styled(Component.translatable("gui.peldevex.sage_shop.not_yet"));
                g.drawString(font, later, x0 + w - 10 - font.width(later), ry + 5, MUTED, false);
                // Goods not for sale get no price or seal, but hovering their seal area still sets
                // hoveredSeal; mouseClicked checks forSale again for that reason.
                continue;
            }

            // Price: the coin icon, then the figure.
            g.blit(PARTS, x0 + w - 68, ry + 4, 12, 9, 70f, 30f, 12 * 2, 9 * 2, PARTS_W, PARTS_H);
            g.drawString(font, styled(Component.literal(String.valueOf(ware.price()))),
                    x0 + w - 54, ry + 5, PRICE, false);

            // The buy seal: dimmed when the purse cannot cover the price (creative players always
            // can), lit when hovered.
            int seal = purse < ware.price() && !creative() ? 180 : onSeal ? 140 : 100;
            // Seal frames sit at u = 100 (plain), 140 (hovered) and 180 (dimmed); dimmed wins over
            // hovered.
            g.blit(PARTS, x0 + w - 30, ry, 16, 16, (float) seal, 30f, 16 * 2, 16 * 2, PARTS_W, PARTS_H);
        }

        // The foot: how many gold yuanbao the player carries.
        int fy = y0 + PH - 14;
        g.blit(PARTS, x0 + 12, fy - 1, 12, 9, 70f, 30f, 12 * 2, 9 * 2, PARTS_W, PARTS_H);
        g.drawString(font, styled(Component.translatable("gui.peldevex.sage_shop.purse", purse)),
                x0 + 28, fy, PURSE, false);
        // When the list is longer than a page, a hint which way there is more to scroll.
        if (maxFirst() > 0) {
            Component more = styled(Component.translatable(
                    first < maxFirst() ? "gui.peldevex.sage_shop.more" : "gui.peldevex.sage_shop.top"));
            g.drawString(font, more, x0 + w - 12 - font.width(more), fy, MUTED, false);
        }
    }

    private boolean creative() {
        return minecraft != null && minecraft.player != null && minecraft.player.getAbilities().instabuild;
    }

    private void buy(int index) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        }
        // The index points into this shop's wares list and is sent together with the seller's id.
        PacketDistributor.sendToServer(new ScrollShopPayloads.Buy(shop.sellerId(), index));
    }

    /** Buys the good at the given index, as a click on its seal would. */
    public void buyForTests(int index) { buy(index); }

    /** Skips the unroll to its end. */
    public void unrollForTests() { ticks = (int) UNROLL; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the buy seal of a good for sale is clickable.
        if (button == 0 && hovered >= 0 && hoveredSeal && wares().get(hovered).forSale()) {
            buy(hovered);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int before = first;
        // signum makes any wheel movement shift the list by exactly one good; scrolling up moves
        // toward the first good.
        first = Mth.clamp(first - (int) Math.signum(scrollY), 0, maxFirst());
        if (first != before && this.minecraft != null) {
            // A quiet, higher page turn when the list moves.
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, 1.4f, 0.3f));
        }
        // Always consumes the wheel, even at either end of the list.
        return true;
    }
}
