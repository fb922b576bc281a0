package com.peldevex.client;

import com.peldevex.network.DialoguePayloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Non-pausing "manuscript" panel rendered over the world when a character
 * speaks: a gold edge, the speaker's name on a seal, the line typed out in the
 * murim manuscript face, and the option list underneath. The game runs on
 * behind it; choosing an option sends it to the server.
 */
public final class DialogueScreen extends Screen {

    private static final Style TEXT =
            Style.EMPTY.withFont(ResourceLocation.fromNamespaceAndPath("peldevex", "manuscript"));

    private static final int PAPER = 0xF02B2721;      // translucent ink-brown
    private static final int LINE = 0xFF4A443B;
    private static final int GOLD = 0xFFC9A45C;
    private static final int GOLD_LIGHT = 0xFFF2D9A0;
    private static final int INK = 0xFFEDE3CC;        // page text
    private static final int MUTED = 0xFFB3A68A;
    private static final int SEAL = 0xFFC24A36;
    private static final int SEAL_TEXT = 0xFFF4E9D2;
    private static final int HOVER = 0xFF3A342C;

    /** Characters revealed per tick while typing. */
    private static final float SPEED = 1.6f;
    /** Height of one option row in pixels. */
    private static final int ROW = 13;

    private final DialoguePayloads.Page page;
    private final String words;
    private float written;
    private boolean answered;
    /** Clickable option rows {x,y,w,h}, filled during render for hit-testing. */
    private final List<int[]> optionBoxes = new ArrayList<>();

    private DialogueScreen(DialoguePayloads.Page page) {
        super(page.speaker());
        this.page = page;
        // Only the plain text is kept; any styling on the line is replaced by the manuscript font
        // when drawn.
        this.words = page.line().getString();
    }

    /** Queue the panel on the client thread. */
    public static void open(DialoguePayloads.Page page) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        mc.execute(() -> mc.setScreen(new DialogueScreen(page)));
    }

    /** The page on screen, or null when no dialogue is open. */
    public static DialoguePayloads.Page current() {
        return net.minecraft.client.Minecraft.getInstance().screen
                instanceof DialogueScreen s ? s.page : null;
    }

    private static Component styled(String text) {
        return Component.literal(text).withStyle(TEXT);
    }

    private boolean done() {
        return written >= words.length();
    }

    @Override
    public void tick() {
        int before = (int) written;
        // Clamped so written never passes the text length; a 40-character line finishes in 25
        // ticks.
        written = Math.min(words.length(), written + SPEED);
        // A page-turn plays each time another 12 characters are crossed (e.g. 10.4 → 12.0), but
        // not on the tick the line completes.
        if ((int) written / 12 != before / 12 && !done() && minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.6f, 0.25f));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false; // the game keeps running behind the panel
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // a dim fade over the world only — no blur pass that would freeze the scene
        g.fillGradient(0, height - 150, width, height, 0x00000000, 0x90000000);
    }

    private int panelWidth() {
        // Panel is at most 420 px wide and keeps 16 px of margin on each side of narrow screens.
        return Math.min(width - 32, 420);
    }

    private List<net.minecraft.util.FormattedCharSequence> lines(String text) {
        // Wrap width leaves 12 px of padding on each side inside the panel.
        return font.split(styled(text), panelWidth() - 24);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int w = panelWidth();
        // Height comes from the full text, so the panel does not grow while typing.
        List<net.minecraft.util.FormattedCharSequence> all = lines(words);
        List<DialoguePayloads.Option> options = page.options();
        // No option rows are reserved until typing finishes; then at least one, for the close
        // prompt.
        int optionRows = done() ? Math.max(1, options.size()) : 0; // an empty list still shows the close prompt
        // 12 px top, 10 px per wrapped line, 6 px divider gap plus 13 px per row, 4 px bottom;
        // three lines and two options give 78.
        int h = 12 + all.size() * 10 + (optionRows > 0 ? 6 + optionRows * ROW : 0) + 4;
        int x = (width - w) / 2;
        int y = height - h - 14;

        // gold edge → paper panel → top rule
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, GOLD);
        g.fill(x, y, x + w, y + h, PAPER);
        g.fill(x + 6, y + 3, x + w - 6, y + 4, LINE);

        // speaker headband seal straddling the top edge
        Component name = page.speaker().copy().withStyle(TEXT);
        int nameW = font.width(name) + 14;
        g.fill(x + 10, y - 10, x + 10 + nameW, y + 3, SEAL);
        g.fill(x + 10, y + 3, x + 10 + nameW, y + 4, 0xFF7A2A1E);
        g.drawString(font, name, x + 17, y - 7, SEAL_TEXT, false);

        // the typed-out line, re-wrapped around the revealed prefix
        float shown = Math.min(words.length(), written + (done() ? 0 : partialTick * SPEED));
        List<net.minecraft.util.FormattedCharSequence> visible =
                lines(words.substring(0, Mth.floor(shown)));
        int ty = y + 12;
        for (var line : visible) {
            g.drawString(font, line, x + 12, ty, INK, false);
            ty += 10;
        }

        // divider, then option rows or the close prompt
        optionBoxes.clear();
        if (!done()) return;
        int oy = y + 12 + all.size() * 10 + 6;
        g.fill(x + 12, oy - 3, x + w - 12, oy - 2, LINE);
        if (options.isEmpty()) {
            g.drawString(font, Component.translatable("gui.peldevex.dialogue.close")
                    .withStyle(TEXT), x + 14, oy + 2, MUTED, false);
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            // Row height is one less than ROW, leaving a 1 px gap between rows.
            int rowX = x + 8, rowY = oy + i * ROW, rowW = w - 16, rowH = ROW - 1;
            optionBoxes.add(new int[] {rowX, rowY, rowW, rowH});
            boolean hovered = mouseX >= rowX && mouseX < rowX + rowW
                    && mouseY >= rowY && mouseY < rowY + rowH;
            if (hovered) g.fill(rowX, rowY, rowX + rowW, rowY + rowH, HOVER);
            g.drawString(font, styled((i + 1) + "."), rowX + 6, rowY + 2, GOLD, false);
            g.drawString(font, options.get(i).label().copy().withStyle(TEXT),
                    rowX + 20, rowY + 2, hovered ? GOLD_LIGHT : INK, false);
        }
    }

    /** The player's choice: tell the server, once. */
    private void answer(int index) {
        // The guard sends at most one choice per screen, and an out-of-range key, such as 9 with
        // three options, is ignored.
        if (answered || index < 0 || index >= page.options().size()) return;
        answered = true;
        if (minecraft != null) minecraft.getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        PacketDistributor.sendToServer(
                new DialoguePayloads.Choose(page.speakerId(), page.options().get(index).id()));
    }

    /**
     * Headless driver for the game tests: reveal the whole line and answer by
     * option id, bypassing hit-testing and sending the same packet a key press
     * would.
     */
    public void showAllForTests() {
        // Only reveals the text; answered is left untouched.
        this.written = words.length();
    }

    public void answerForTests(String nodeId) {
        this.written = words.length();
        for (int i = 0; i < page.options().size(); i++) {
            // Every option with a matching id is tried, but answer lets only the first through.
            if (page.options().get(i).id().equals(nodeId)) answer(i);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click during typing only completes the line and never picks an option.
        if (!done()) { written = words.length(); return true; } // show the rest
        if (page.options().isEmpty()) { onClose(); return true; }
        for (int i = 0; i < optionBoxes.size(); i++) {
            int[] b = optionBoxes.get(i);
            if (mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3]) {
                answer(i);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Keys 1–9 map to option indexes 0–8.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) { // classic 1-9 option pick
            if (!done()) { written = words.length(); return true; }
            answer(key - GLFW.GLFW_KEY_1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            // Enter and Space never choose an option; they finish the line or close a page without
            // options.
            if (!done()) { written = words.length(); }
            else if (page.options().isEmpty()) onClose();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }
}
