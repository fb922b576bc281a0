// Stand-in for the player at the keyboard and mouse: each console line is one input to the game (a key, a click, a look, a login, a command or ticks).
package net.neoforged.fml.loading;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.FormattedText;

/**
 * The console lines of the start, each doing what the player's input does in the game:
 * <ul>
 * <li>{@code tick N}: N ticks;</li>
 * <li>{@code press KEY} (down and one click, let go after the next tick), {@code hold KEY}, {@code release KEY}: a key
 * mapping by its name ({@code key.peldevex.combat_mode}, {@code key.attack}) or a key by its name ({@code V}, {@code 1},
 * {@code space}, {@code left.shift}, {@code key.mouse.right}); with a screen open a pressed key goes to the screen;</li>
 * <li>{@code use} / {@code attack}: a right / left click on what the crosshair is on;</li>
 * <li>{@code login NAME}: another player joins (lines still act as the first one);</li>
 * <li>{@code look YAW PITCH}: the player turns;</li>
 * <li>{@code screen}: prints the open screen, its widgets and its text; {@code click X Y}: a left click on it;
 * {@code scroll X Y N}: the wheel turned N notches there (negative: down); {@code hud}: prints the text the HUD draws;</li>
 * <li>anything else: a command run as the player.</li>
 * </ul>
 */
final class StandInConsole {
    private final StandInLauncher launcher;
    /** Keys pressed (not held): let go after the next tick. */
    private final List<InputConstants.Key> releaseAfterTick = new ArrayList<>();

    StandInConsole(StandInLauncher launcher) {
        this.launcher = launcher;
    }

    void line(String line) {
        String[] words = line.split("\\s+");
        Minecraft minecraft = Minecraft.getInstance();
        switch (words[0]) {
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    launcher.tick(1);
                    releaseAfterTick.forEach(KeyMapping::release);
                    releaseAfterTick.clear();
                }
            }
            case "press", "hold", "release" -> key(minecraft, words[0], words.length > 1 ? words[1] : "");
            case "use" -> key(minecraft, "press", minecraft.options.keyUse.getName());
            case "attack" -> key(minecraft, "press", minecraft.options.keyAttack.getName());
            case "login" -> launcher.login(words[1]);
            case "look" -> {
                float yaw = Float.parseFloat(words[1]), pitch = Float.parseFloat(words[2]);
                // The client's player turns, and the server hears of it as from the movement packet.
                minecraft.player.setYRot(yaw);
                minecraft.player.setXRot(pitch);
                minecraft.player.setYHeadRot(yaw);
                launcher.player.setYRot(yaw);
                launcher.player.setXRot(pitch);
                launcher.player.setYHeadRot(yaw);
            }
            case "screen" -> printScreen(minecraft);
            case "hud" -> printHud(minecraft);
            case "click" -> {
                Screen screen = minecraft.screen;
                if (screen == null) {
                    Gui.print(minecraft, "screen", "none open");
                    return;
                }
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                // The mouse moves there first: a frame is drawn under it, then the button goes down.
                drawn(minecraft, g -> screen.render(g, (int) x, (int) y, 0.0F));
                screen.mouseClicked(x, y, 0);
                screen.mouseReleased(x, y, 0);
            }
            case "scroll" -> {
                Screen screen = minecraft.screen;
                if (screen == null) {
                    Gui.print(minecraft, "screen", "none open");
                    return;
                }
                double x = Double.parseDouble(words[1]), y = Double.parseDouble(words[2]);
                drawn(minecraft, g -> screen.render(g, (int) x, (int) y, 0.0F));
                screen.mouseScrolled(x, y, 0, Double.parseDouble(words[3]));
            }
            default -> launcher.command(line);
        }
    }

    /** A key goes down (and is let go after the next tick), is held, or is let go. */
    private void key(Minecraft minecraft, String action, String name) {
        InputConstants.Key key = key(minecraft, name);
        if (key == InputConstants.UNKNOWN) {
            System.out.println("[console] no key or key mapping named '" + name + "'");
            return;
        }
        if (action.equals("release")) {
            KeyMapping.release(key);
        } else if (minecraft.screen != null && key.getType() == InputConstants.Type.KEYSYM) {
            minecraft.screen.keyPressed(key.getValue(), 0, 0);
        } else {
            KeyMapping.press(key);
            if (action.equals("press")) releaseAfterTick.add(key);
        }
    }

    /** The key of a mapping with that name, else the key of that name ({@code V}, {@code space}, {@code key.mouse.left}). */
    private static InputConstants.Key key(Minecraft minecraft, String name) {
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getName().equals(name)) return mapping.getKey();
        }
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            return InputConstants.Type.KEYSYM.getOrCreate(Character.toUpperCase(name.charAt(0)));
        }
        for (int code = InputConstants.KEY_SPACE; code <= GLFW.GLFW_KEY_LAST; code++) {
            InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
            if (key.getName().equals("key.keyboard." + name.toLowerCase(Locale.ROOT))) return key;
        }
        return InputConstants.getKey(name);
    }

    /**
     * The stand-in draws nothing: the open screen's title, its widgets (text, place and size) and the
     * text it draws in one frame (with where) are printed.
     */
    private static void printScreen(Minecraft minecraft) {
        Screen screen = minecraft.screen;
        if (screen == null) {
            Gui.print(minecraft, "screen", "none open");
            return;
        }
        Gui.print(minecraft, "screen", screen.getClass().getSimpleName() + ": " + Gui.text(screen.getTitle())
                + " (" + screen.width + "x" + screen.height + ")");
        for (AbstractWidget widget : screen.children()) {
            Gui.print(minecraft, "screen", "  button " + Gui.text(widget.getMessage()) + " at " + widget.getX() + ","
                    + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight());
        }
        drawn(minecraft, g -> screen.render(g, -1, -1, 0.0F)).forEach(text -> Gui.print(minecraft, "screen", "  " + (text.startsWith("item ") ? "" : "text ") + text));
    }

    /** The HUD as one frame draws it: the text of its layers, with where. */
    private static void printHud(Minecraft minecraft) {
        drawn(minecraft, g -> minecraft.gui.render(g, minecraft.getTimer())).forEach(text -> Gui.print(minecraft, "hud", text));
    }

    /** The text and items a drawing draws (nothing is drawn), with where on the screen. */
    private static List<String> drawn(Minecraft minecraft, Consumer<GuiGraphics> drawing) {
        List<String> drawn = new ArrayList<>();
        drawing.accept(new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource()) {
            private void add(String what, int x, int y) {
                org.joml.Vector3f at = pose().last().pose().transformPosition(x, y, 0, new org.joml.Vector3f());
                drawn.add(what + " at " + Math.round(at.x) + "," + Math.round(at.y));
            }

            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                add(text, x, y);
                return super.drawString(font, text, x, y, color, shadow);
            }

            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                add(Gui.text(text), x, y);
                return super.drawString(font, text, x, y, color, shadow);
            }

            @Override
            public void drawCenteredString(Font font, String text, int x, int y, int color) {
                add(text, x, y);
            }

            @Override
            public void drawCenteredString(Font font, Component text, int x, int y, int color) {
                add(Gui.text(text), x, y);
            }

            @Override
            public void renderItem(ItemStack stack, int x, int y) {
                if (!stack.isEmpty()) add("item " + Gui.text(stack.getHoverName()) + " x" + stack.getCount(), x, y);
            }

            @Override
            public void renderFakeItem(ItemStack stack, int x, int y) {
                renderItem(stack, x, y);
            }

            @Override
            public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
                add(text.getString(), x, y);
            }
        });
        return drawn;
    }
}
