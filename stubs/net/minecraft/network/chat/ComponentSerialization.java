// Stand-in for Minecraft's ComponentSerialization: a component as a tree (text/translate/keybind, style, extra) and on the wire.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComponentSerialization {
    /**
     * This codec reads and writes only text, translate, keybind, colour, the five format flags,
     * font and extra; click and hover events, insertion and score, selector or NBT contents are
     * dropped, unlike Minecraft's codec.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(read(ops, input), input));
            } catch (IllegalArgumentException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

    /**
     * Plain NbtOps are used, so the buffer's registries are never consulted; Minecraft's stream
     * codec builds registry-aware ops from the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> FriendlyByteBuf.writeNbt(buf, CODEC.encodeStart(NbtOps.INSTANCE, c).getOrThrow()),
            buf -> CODEC.parse(NbtOps.INSTANCE, FriendlyByteBuf.readNbt(buf)).getOrThrow());
    /**
     * Here the trusted codec is the same object as STREAM_CODEC, while in Minecraft the trusted
     * one reads NBT without the usual size limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;

    private ComponentSerialization() {
    }

    private static <T> T write(Component c, DynamicOps<T> ops) {
        Map<T, T> map = new LinkedHashMap<>();
        ComponentContents contents = c.getContents();
        if (contents instanceof TranslatableContents t) {
            map.put(ops.createString("translate"), ops.createString(t.getKey()));
            if (t.getFallback() != null) map.put(ops.createString("fallback"), ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object a : t.getArgs()) {
                    if (a instanceof Component ac) args.add(write(ac, ops));
                    else if (a instanceof Boolean b) args.add(ops.createBoolean(b));
                    else if (a instanceof Integer i) args.add(ops.createInt(i));
                    else if (a instanceof Long l) args.add(ops.createLong(l));
                    else if (a instanceof Float f) args.add(ops.createFloat(f));
                    else if (a instanceof Double d) args.add(ops.createDouble(d));
                    else args.add(write(Component.literal(String.valueOf(a)), ops));
                }
                map.put(ops.createString("with"), ops.createList(args.stream()));
            }
        } else if (contents instanceof KeybindContents k) {
            map.put(ops.createString("keybind"), ops.createString(k.name()));
        } else {
            map.put(ops.createString("text"), ops.createString(contents.text()));
        }
        Style s = c.getStyle();
        if (s.getColor() != null) map.put(ops.createString("color"), ops.createString(s.getColor().serialize()));
        putFlag(map, ops, "bold", s.boldRaw());
        putFlag(map, ops, "italic", s.italicRaw());
        putFlag(map, ops, "underlined", s.underlinedRaw());
        putFlag(map, ops, "strikethrough", s.strikethroughRaw());
        putFlag(map, ops, "obfuscated", s.obfuscatedRaw());
        if (s.fontRaw() != null) map.put(ops.createString("font"), ops.createString(s.fontRaw().toString()));
        if (!c.getSiblings().isEmpty()) {
            map.put(ops.createString("extra"), ops.createList(c.getSiblings().stream().map(x -> write(x, ops))));
        }
        return ops.createMap(map);
    }

    private static <T> void putFlag(Map<T, T> map, DynamicOps<T> ops, String name, Boolean value) {
        if (value != null) map.put(ops.createString(name), ops.createBoolean(value));
    }

    /**
     * A list given as input fails here with an IllegalArgumentException, whereas Minecraft reads a
     * list as its first component with the rest appended as siblings.
     */
    private static <T> Component read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return Component.literal(plain.getOrThrow());
        Map<String, T> map = new LinkedHashMap<>();
        ops.getMapValues(input).getOrThrow(IllegalArgumentException::new)
                .forEach(p -> map.put(ops.getStringValue(p.getFirst()).getOrThrow(IllegalArgumentException::new), p.getSecond()));
        MutableComponent c;
        if (map.containsKey("translate")) {
            String key = str(ops, map.get("translate"));
            String fallback = map.containsKey("fallback") ? str(ops, map.get("fallback")) : null;
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) {
                ops.getStream(map.get("with")).getOrThrow(IllegalArgumentException::new).forEach(a -> {
                    DataResult<Number> n = ops.getNumberValue(a);
                    args.add(n.isSuccess() ? n.getOrThrow() : read(ops, a));
                });
            }
            c = Component.translatableWithFallback(key, fallback, args.toArray());
        } else if (map.containsKey("keybind")) {
            c = Component.keybind(str(ops, map.get("keybind")));
        } else {
            c = MutableComponent.create(PlainTextContents.create(map.containsKey("text") ? str(ops, map.get("text")) : ""));
        }
        Style s = Style.EMPTY;
        if (map.containsKey("color")) s = s.withColor(TextColor.parseColor(str(ops, map.get("color"))));
        if (map.containsKey("bold")) s = s.withBold(flag(ops, map.get("bold")));
        if (map.containsKey("italic")) s = s.withItalic(flag(ops, map.get("italic")));
        if (map.containsKey("underlined")) s = s.withUnderlined(flag(ops, map.get("underlined")));
        if (map.containsKey("strikethrough")) s = s.withStrikethrough(flag(ops, map.get("strikethrough")));
        if (map.containsKey("obfuscated")) s = s.withObfuscated(flag(ops, map.get("obfuscated")));
        if (map.containsKey("font")) s = s.withFont(ResourceLocation.parse(str(ops, map.get("font"))));
        c.setStyle(s);
        if (map.containsKey("extra")) {
            ops.getStream(map.get("extra")).getOrThrow(IllegalArgumentException::new).forEach(x -> c.append(read(ops, x)));
        }
        return c;
    }

    private static <T> String str(DynamicOps<T> ops, T value) {
        return ops.getStringValue(value).getOrThrow(IllegalArgumentException::new);
    }

    private static <T> Boolean flag(DynamicOps<T> ops, T value) {
        return ops.getBooleanValue(value).getOrThrow(IllegalArgumentException::new);
    }
}
