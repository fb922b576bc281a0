package com.peldevex.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.peldevex.network.MurimMapPayloads;
import com.peldevex.world.map.MurimMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Murim map. The server sends one region byte per cell of a 160×160 grid; the client turns it into a
 * texture and draws it with region labels, a legend, and the player's position and facing.
 */
public class MurimMapScreen extends Screen {
    /** The mod's manuscript font, used for every label here. */
    private static final Style MANUSCRIPT = Style.EMPTY
            .withFont(ResourceLocation.fromNamespaceAndPath("peldevex", "manuscript"));

    /**
     * Id of the DynamicTexture registered by upload and drawn by the blit in render.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("peldevex", "murim_map");

    private static final int FRAME = 0xFF1A1714;
    private static final int PAPER = 0xFF2B2721;
    private static final int LINE = 0xFF4A443B;
    private static final int INK = 0xFFEDE3CC;
    private static final int MUTED = 0xFFB3A68A;

    private static final int GOLD = 0xFFC9A45C;

    private static final int GOLD_DARK = 0xFF7A5E2C;

    private static final int SEAL = 0xFFC24A36;

    /** One colour per cell value: the five regions, then ocean and beyond. */
    static final int[] COLOURS = {
        0xE3A6A9, /* center */
        0xE6ECF0, /* north  */
        0xD9B56C, /* west   */
        0x6FA45A, /* south  */
        0x5C9CC9, /* east   */
        0x1D2D4B, /* ocean  */
        0x2B3029, /* beyond */
    };

    /**
     * Translation-key names of the regions, in {@link MurimMap.Region} order; the static block checks the count.
     */
    private static final String[] NAMES = {"center", "north", "west", "south", "east"};

    static {
        if (NAMES.length != MurimMap.Region.values().length) {
            throw new IllegalStateException("MurimMapScreen: region names");
        }
    }

    /** Region-id byte per cell, or null while the server has not answered. */
    @Nullable
    private static byte[] cells;

    /** Per-region values from the server's answer, same indexing as {@link MurimMap.Region}. */
    @Nullable
    private static int[] hearts;

    /**
     * Cleared by every receive, so each server answer is turned into a texture exactly once.
     */
    private static boolean uploaded;

    public MurimMapScreen() {
        super(Component.translatable("gui.peldevex.map.title"));
    }

    /** Opens the map and requests its data from the server. */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();

        // Clearing first shows the loading state instead of the last map until the new answer
        // arrives.
        cells = null;
        hearts = null;

        mc.setScreen(new MurimMapScreen());
        PacketDistributor.sendToServer(new MurimMapPayloads.Request());
    }

    /** Stores the server's answer; the next frame uploads it. */
    public static void receive(MurimMapPayloads.View view) {
        cells = view.cells();
        hearts = view.hearts();
        uploaded = false;
    }

    private static void upload() {
        // 25600 is 160 × 160. Any other length, including the empty "no map" answer, is never
        // uploaded.
        if (uploaded || cells == null || cells.length != 25600) {
            return;
        }
        final int n = 160;

        NativeImage img = new NativeImage(n, n, false);
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                // The clamp below keeps any out-of-range value usable as a COLOURS index.
                int v = cells[row * n + col];
                int rgb = COLOURS[Math.clamp(v, 0, COLOURS.length - 1)];

                // Land touching ocean/beyond is coast; land touching another region (right or below) is border.
                boolean land = v <= 4;
                boolean coast = false;
                boolean border = false;

                for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int r = row + d[0];
                    int c = col + d[1];

                    if (r < 0 || c < 0 || r >= n || c >= n) {
                        continue;
                    }
                    int w = cells[r * n + c];

                    // Coast takes precedence over border. A region change is checked only toward
                    // the right or below, so a shared edge darkens one row of cells, not both.
                    if (land && w > 4) {
                        coast = true;
                    } else if (land && w != v && (d[0] > 0 || d[1] > 0)) {
                        border = true;
                    }
                }

                // Ocean speckle falls on a fixed pattern; for example, row 2 and col 3 give 14 + 9
                // = 23, which is divisible by 23.
                if (coast) {
                    rgb = 0x1A1714; // coast
                } else if (border) {
                    rgb = shade(rgb, 0.62); // border
                } else if (v == 5 && (row * 7 + col * 3) % 23 == 0) {
                    rgb = 0x2C4470; // ocean speckle
                }

                // NativeImage expects ABGR.
                img.setPixelRGBA(col, row, 0xFF000000 | ((rgb & 0xFF) << 16) | (rgb & 0xFF00) | ((rgb >> 16) & 0xFF));
            }
        }

        // Each region's label position: the centroid of its cells, as a fraction of the map.
        for (int r = 0; r < LABELS.length; r++) {
            // The +0.5 below puts each cell at its centre. A region made of a single cell at col
            // 10 gets x = 10.5 / 160 ≈ 0.066.
            double sumCol = 0;
            double sumRow = 0;
            int count = 0;

            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == r) {
                    sumCol += i % n;
                    sumRow += i / n;
                    count++;
                }
            }
            // Null for a region with no cells; render skips its label.
            LABELS[r] = count == 0 ? null : new double[] {
                (sumCol / count + 0.5) / n, (sumRow / count + 0.5) / n
            };
        }

        Minecraft.getInstance().getTextureManager().register(TEXTURE, new DynamicTexture(img));

        uploaded = true;
    }

    /** Region label anchors as fractions of the map's width and height; null for a region with no cells. */
    private static final double[][] LABELS = new double[NAMES.length][];

    /** Scale a packed RGB colour. */
    static int shade(int rgb, double k) {
        // Each channel is truncated and alpha is dropped, so callers add alpha themselves.
        // 0xD9B56C × 0.62 gives 0x867042.
        int r = (int) (((rgb >> 16) & 0xFF) * k);
        int g = (int) (((rgb >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the map, so the player marker moves while it is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The map key or the inventory key closes the map.
        if (PeldevexKeyMappings.MURIM_MAP.matches(keyCode, scanCode)
                || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** A label in the manuscript font. */
    private Component text(Component c) {
        return Component.literal(c.getString()).withStyle(MANUSCRIPT);
    }

    private void rect(GuiGraphics g, int x, int y, int w, int h, int colour) {
        g.fill(x, y, x + w, y + h, colour);
    }

    private void outline(GuiGraphics g, int x, int y, int w, int h, int colour) {
        rect(g, x, y, w, 1, colour);
        rect(g, x, y + h - 1, w, 1, colour);
        rect(g, x, y, 1, h, colour);
        rect(g, x + w - 1, y, 1, h, colour);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // Everything below reads the player's position, so the screen closes when there is no
        // player.
        if (minecraft == null || minecraft.player == null) {
            onClose();
            return;
        }

        // Called every frame; it returns at once unless a new answer is waiting.
        upload();

        // Layout: map and key side by side, centred; everything else is measured from them.
        int keyW = Math.min(118, Math.max(84, width / 5));
        // At 480×270 GUI pixels, keyW = 96, mapSize = min(226, 350) = 226, and the panel is
        // 344×256.
        int mapSize = Math.max(80, Math.min(height - 44, width - keyW - 34));
        int panelW = mapSize + keyW + 22;
        int panelH = mapSize + 30;
        int x0 = (width - panelW) / 2;
        int y0 = (height - panelH) / 2;

        // Frame, panel and outline; the title is centred with a rule on either side of it.
        rect(g, x0 - 2, y0 - 2, panelW + 4, panelH + 4, FRAME);
        rect(g, x0, y0, panelW, panelH, PAPER);
        outline(g, x0, y0, panelW, panelH, GOLD_DARK);

        Component title = text(Component.literal(getTitle().getString().toUpperCase(Locale.ROOT)));
        g.drawString(font, title, x0 + (panelW - font.width(title)) / 2, y0 + 6, GOLD, false);
        // Each rule ends 6 px before the title or starts 6 px after it, leaving 8 px to the panel
        // edge.
        rect(g, x0 + 8, y0 + 10, (panelW - font.width(title)) / 2 - 14, 1, GOLD_DARK);
        rect(g, x0 + (panelW + font.width(title)) / 2 + 6, y0 + 10,
                (panelW - font.width(title)) / 2 - 14, 1, GOLD_DARK);

        int mx = x0 + 8;
        int my = y0 + 20;
        rect(g, mx - 1, my - 1, mapSize + 2, mapSize + 2, GOLD_DARK);

        Component hovered = null;
        // Null means still waiting for the server; an empty array means the server sent no map.
        if (cells == null) {
            rect(g, mx, my, mapSize, mapSize, 0xFF1D2D4B);
            Component wait = text(Component.translatable("gui.peldevex.map.loading"));
            g.drawString(font, wait, mx + (mapSize - font.width(wait)) / 2, my + mapSize / 2 - 4, MUTED, false);
        } else if (cells.length == 0) {
            rect(g, mx, my, mapSize, mapSize, 0xFF2B3029);
            Component none = text(Component.translatable("gui.peldevex.map.none"));
            g.drawWordWrap(font, none, mx + 8, my + mapSize / 2 - 10, mapSize - 16, MUTED);
        } else {
            // The map: one blit of the 160×160 cell texture, scaled to the map area.
            g.blit(TEXTURE, mx, my, mapSize, mapSize, 0.0F, 0.0F, 160, 160, 160, 160);

            // North label at the top edge.
            Component north = text(Component.translatable("gui.peldevex.map.north"));
            rect(g, mx + mapSize / 2 - font.width(north) / 2 - 2, my + 2, font.width(north) + 4, 10, 0xB0000000);
            g.drawString(font, north, mx + mapSize / 2 - font.width(north) / 2, my + 3, INK, false);

            // Region labels are drawn at half size at GUI scale 3 and above.
            float labelScale = minecraft.getWindow().getGuiScale() >= 3.0 ? 0.5f : 1.0f;

            List<int[]> placed = new ArrayList<>(); // label boxes already drawn: x, y, w, h

            for (int r = 0; r < NAMES.length; r++) {
                if (LABELS[r] == null) {
                    continue;
                }

                Component name = text(Component.translatable("region.peldevex." + NAMES[r] + ".short"));
                int labelW = Math.round(font.width(name) * labelScale);
                int labelH = Math.round(11 * labelScale);
                // Horizontally clamped inside the map; the vertical position is not clamped.
                int px = Mth.clamp(mx + (int) (LABELS[r][0] * mapSize) - labelW / 2, mx + 2, mx + mapSize - labelW - 2);
                int py = my + (int) (LABELS[r][1] * mapSize) - labelH / 2;

                // Push the label down until it overlaps none already placed.
                boolean moved = true;
                // Pushing one label down can create a new overlap with an earlier box, so passes
                // repeat until none moves it. This ends because py only grows.
                while (moved) {
                    moved = false;

                    for (int[] o : placed) {
                        if (px < o[0] + o[2] + 2 && o[0] < px + labelW + 2 && py < o[1] + o[3] && o[1] < py + labelH) {
                            py = o[1] + o[3] + 1;
                            moved = true;
                        }
                    }
                }
                placed.add(new int[] {px, py, labelW, labelH});

                // Translucent backdrop behind the label.
                rect(g, px - 2, py - 1, labelW + 4, labelH + 1, 0xA0000000);

                g.pose().pushPose();
                g.pose().translate(px, py + labelScale, 0.0f);
                g.pose().scale(labelScale, labelScale, 1.0f);
                g.drawString(font, name, 0, 1, INK, false);
                g.pose().popPose();
            }

            // The player, blinking, with a tick pointing the way they are looking.
            double px = minecraft.player.getX();
            double pz = minecraft.player.getZ();
            // Clamped so the marker stays on the map edge when the player is outside the mapped
            // square.
            int sx = Mth.clamp(toScreen(px, mx, mapSize), mx + 2, mx + mapSize - 3);
            int sy = Mth.clamp(toScreen(pz, my, mapSize), my + 2, my + mapSize - 3);
            // Yaw 0 faces +Z, which is down on the map. The (-sin, cos) direction means yaw 90
            // points the tick left, toward -X.
            float yaw = minecraft.player.getYRot() * (float) (Math.PI / 180.0);
            int tx = sx + Math.round(-Mth.sin(yaw) * 6.0f);
            int ty = sy + Math.round(Mth.cos(yaw) * 6.0f);

            for (int i = 1; i <= 5; i++) {
                rect(g, sx + (tx - sx) * i / 5, sy + (ty - sy) * i / 5, 1, 1, INK);
            }

            // The marker colour toggles every 8 game ticks.
            boolean on = (minecraft.level.getGameTime() / 8) % 2 == 0;
            rect(g, sx - 2, sy - 2, 5, 5, FRAME);
            rect(g, sx - 1, sy - 1, 3, 3, on ? SEAL : 0xFFE8735E);

            // Tooltip with the region and rounded coordinates under the cursor, only over the map.
            if (mouseX >= mx && mouseY >= my && mouseX < mx + mapSize && mouseY < my + mapSize) {
                // Converts the pixel centre under the cursor to block coordinates.
                double bx = toBlocks(mouseX - mx, mapSize);
                double bz = toBlocks(mouseY - my, mapSize);

                hovered = Component.translatable("gui.peldevex.map.at",
                        where(bx, bz), Math.round(bx / 100) * 100, Math.round(bz / 100) * 100);
            }
        }

        // Key.
        int lx = mx + mapSize + 10;
        int ly = my;
        g.drawString(font, text(Component.translatable("gui.peldevex.map.regions")), lx, ly, MUTED, false);
        rect(g, lx, ly + 10, 18, 1, GOLD);
        ly += 16;

        for (int r = 0; r < NAMES.length; r++) {
            rect(g, lx, ly, 9, 9, FRAME);
            rect(g, lx + 1, ly + 1, 7, 7, 0xFF000000 | COLOURS[r]);
            g.drawWordWrap(font, text(Component.translatable("region.peldevex." + NAMES[r])), lx + 13, ly + 1, keyW - 14, INK);

            // Advances by the wrapped height so a long region name does not overlap the next
            // entry.
            ly += font.wordWrapHeight(text(Component.translatable("region.peldevex." + NAMES[r])), keyW - 14) + 5;
        }

        ly += 4;
        rect(g, lx, ly, keyW - 4, 1, LINE);
        ly += 6;
        g.drawString(font, text(Component.translatable("gui.peldevex.map.you")), lx, ly, MUTED, false);
        ly += 11;
        g.drawWordWrap(font, text(where(minecraft.player.getX(), minecraft.player.getZ())), lx, ly, keyW - 4, GOLD);
        ly += font.wordWrapHeight(text(where(minecraft.player.getX(), minecraft.player.getZ())), keyW - 4) + 2;
        g.drawString(font, text(Component.literal((int) minecraft.player.getX() + ", " + (int) minecraft.player.getZ())),
                lx, ly, MUTED, false);

        if (hovered != null) {
            g.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    /** The region name at a block position, or ocean, beyond or unknown. */
    private static Component where(double x, double z) {
        if (cells == null || cells.length == 0) {
            return Component.translatable("gui.peldevex.map.unknown");
        }
        final int n = 160;

        // The map covers -25000 to 25000 blocks on each axis, so one cell is 50000 / 160 = 312.5
        // blocks. x = 0 gives col 80.
        int col = (int) Math.floor((x + 25000) / 312.5);
        int row = (int) Math.floor((z + 25000) / 312.5);

        if (col < 0 || row < 0 || col >= n || row >= n) {
            return Component.translatable("gui.peldevex.map.beyond");
        }
        int v = cells[row * n + col];

        return v <= 4
                ? Component.translatable("region.peldevex." + NAMES[v])
                : Component.translatable(v == 5 ? "gui.peldevex.map.ocean" : "gui.peldevex.map.beyond");
    }

    private static int toScreen(double block, int origin, int size) {
        // Block 0 on a 226-pixel map lands at origin + 113.
        return origin + (int) Math.floor((block + 25000) / 50000.0 * size);
    }

    private static double toBlocks(int pixel, int size) {
        // Inverse of toScreen at the pixel centre; pixel 0 of 200 maps to -24875.
        return (pixel + 0.5) / size * 2 * 25000 - 25000;
    }

    /** Whether map data has arrived since the map was last opened. */
    public static boolean ready() {
        // Becomes false again on every open until receive runs.
        return cells != null;
    }
}
