package com.peldevex.martial;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Which kagune form is active on a player, together with the fury meter and the strike in flight.
 *
 * Each entry carries the form that preceded it. Held on the player as a NeoForge attachment
 * and synced to every client.
 */
public record KaguneState(KaguneState.Form form, long since, int fury, int strike, long strikeSince,
                          KaguneState.Form from) {

    /** Ceiling of the fury meter. */
    public static final int MAX_FURY = 100;

    /** Nothing in flight. */
    public static final int STRIKE_NONE = 0;

    public static final int STRIKE_LASH = 1;
    public static final int STRIKE_BITE = 2;
    public static final int STRIKE_THORNS = 3;
    public static final int STRIKE_BURROW = 4;
    public static final int STRIKE_GRAPPLE = 5;
    public static final int STRIKE_CONSTRICT = 6;

    /**
     * Two slots share the one integer: a tentacle move in the low byte, a centipede move
     * in the next.
     */
    public static int strikes(int tentacle, int centipede) {
        // Each move is masked to its low 8 bits, so a slot holds 0 to 255 and a larger code loses
        // its high bits. For example, strikes(1, 5) is 1 | (5 << 8), which is 0x0501 or 1281.
        return (tentacle & 0xFF) | ((centipede & 0xFF) << 8);
    }

    /** Whether either slot carries the move. */
    public static boolean has(int strike, int move) {
        // An empty slot reads as STRIKE_NONE, so asking for STRIKE_NONE is answered false here.
        // Otherwise it would match any state with a free slot.
        return move != STRIKE_NONE && ((strike & 0xFF) == move || ((strike >> 8) & 0xFF) == move);
    }

    public enum Form {
        NONE,
        HUNGER,
        TRANSFORM,
        DEMON,
        CENTIPEDE
    }

    /**
     * This is the default every player starts with: no form, no fury and no strike.
     */
    public static final KaguneState NONE = new KaguneState(Form.NONE, 0L, 0, 0, 0L, Form.NONE);

    /**
     * The form travels as its enum ordinal, so reordering or inserting Form constants changes the
     * wire format. An ordinal outside the enum throws on decode.
     */
    public static final StreamCodec<ByteBuf, KaguneState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(ordinal -> Form.values()[ordinal], Form::ordinal), KaguneState::form,
            ByteBufCodecs.VAR_LONG, KaguneState::since,
            ByteBufCodecs.VAR_INT, KaguneState::fury,
            ByteBufCodecs.VAR_INT, KaguneState::strike,
            ByteBufCodecs.VAR_LONG, KaguneState::strikeSince,
            ByteBufCodecs.VAR_INT.map(ordinal -> Form.values()[ordinal], Form::ordinal), KaguneState::from,
            KaguneState::new);

    /** Held for every player, synced to all clients. */
    public static final AttachmentType<KaguneState> TYPE = AttachmentType
            .builder(() -> NONE)
            .sync((holder, receiver) -> true, STREAM_CODEC)
            .build();

    /** Seconds the transform takes before the player counts as a full beast. */
    public static final float TRANSFORM_SECONDS = 2.6F;

    public static KaguneState of(Player player) {
        return player.getData(TYPE);
    }

    /** Force-sets the form, as the admin form command does. */
    public static void set(Player player, Form form) {
        KaguneState current = of(player);
        // The time stamp is always reset, so reapplying the current form still counts as a change
        // and restarts the transform timer. The previous form is recorded as where the player came
        // from.
        put(player, new KaguneState(form, player.level().getGameTime(),
                // Fury is lost when the form goes back to NONE.
                form == Form.NONE ? 0 : current.fury(), current.strike(), current.strikeSince(), current.form()));
    }

    /**
     * Move to the next form, recording where we came from. The fury carries over.
     */
    public KaguneState into(Form to, long now) {
        // This only builds the new state; the caller must still store it with put.
        return new KaguneState(to, now, fury, strike, strikeSince, form);
    }

    /** Whether the form shows the tentacles. */
    public static boolean tentacles(Form form) {
        return form == Form.HUNGER || form == Form.TRANSFORM || form == Form.DEMON;
    }

    /** Whether the form shows the centipede arms. */
    public static boolean centipedes(Form form) {
        return form == Form.CENTIPEDE || form == Form.TRANSFORM || form == Form.DEMON;
    }

    /** Writes only when the state changes, so equal sets do not re-sync. */
    static void put(Player player, KaguneState state) {
        // Record equality compares all six components, so changing any of them, the time stamps
        // included, writes and re-syncs.
        if (!of(player).equals(state)) {
            player.setData(TYPE, state);
        }
    }

    public KaguneState withFury(int value) {
        // Out-of-range values are clamped rather than rejected: 150 becomes 100, and -5 becomes 0.
        return new KaguneState(form, since, Math.clamp(value, 0, MAX_FURY), strike, strikeSince, from);
    }

    /** 0 clears; the time stamps when the strike began. */
    public KaguneState withStrike(int code, long now) {
        return new KaguneState(form, since, fury, code, now, from);
    }

    /**
     * The beast's shape - wider and lower than a standing player.
     */
    public static final EntityDimensions BEAST_SIZE = EntityDimensions.scalable(0.9f, 1.15f).withEyeHeight(0.95f);

    /** Movement speed bonus while a beast, multiplied onto the total. */
    static final double BEAST_SPEED = 0.4;
    private static final ResourceLocation BEAST_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("peldevex", "demon_beast_speed");

    /**
     * Whether the player is full beast - DEMON at once, TRANSFORM once
     * {@link #TRANSFORM_SECONDS} have passed since it began.
     */
    public static boolean beast(Player player) {
        KaguneState state = of(player);
        if (state.form() == Form.DEMON) {
            return true;
        }
        // Game time counts 20 ticks a second, so 2.6 seconds is 52 ticks. The long difference
        // becomes a float, and 52 / 20f meets the threshold exactly.
        return state.form() == Form.TRANSFORM
                && (player.level().getGameTime() - state.since()) / 20f >= TRANSFORM_SECONDS;
    }

    /** Whether the player is transforming or already a demon. */
    public static boolean demon(Player player) {
        Form form = of(player).form();
        return form == Form.TRANSFORM || form == Form.DEMON;
    }

    @EventBusSubscriber(modid = "peldevex")
    static final class Beast {
        private Beast() {}

        /** Gives a beast player the beast's hitbox. */
        @SubscribeEvent
        static void size(EntityEvent.Size event) {
            // Players without the attachment keep their normal size.
            if (!(event.getEntity() instanceof Player player) || !player.hasData(TYPE)) {
                return;
            }
            // Sleeping and dying keep their own sizes.
            var pose = event.getPose();
            if (pose == Pose.SLEEPING
                    || pose == Pose.DYING) {
                return;
            }
            if (beast(player)) {
                event.setNewSize(BEAST_SIZE);
            }
        }

        // Players last seen as beasts, per side, so changes apply only when the state switches.
        private static final Set<UUID> SERVER = new HashSet<>();
        private static final Set<UUID> CLIENT = new HashSet<>();

        /**
         * On a switch into or out of beast form, refreshes the hitbox on both sides and,
         * on the server, adds or removes the transient speed modifier.
         */
        @SubscribeEvent
        static void tick(PlayerTickEvent.Post event) {
            Player player = event.getEntity();
            // Each side keeps its own set because both sides can run in one process with the same
            // UUID. A shared set would let the side that ticks first hide the switch from the
            // other.
            Set<UUID> seen = player.level().isClientSide ? CLIENT : SERVER;
            boolean now = beast(player);
            // Setting the size and the modifier only when the beast state flips keeps this
            // per-tick handler to a single check.
            if (now == seen.contains(player.getUUID())) {
                return;
            }
            if (now) {
                seen.add(player.getUUID());
            } else {
                seen.remove(player.getUUID());
            }
            // This fires EntityEvent.Size again, so size() applies or drops BEAST_SIZE.
            player.refreshDimensions();
            if (player.level().isClientSide) {
                return;
            }
            var speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed == null) {
                return;
            }
            // Removing first means the add below never meets an existing modifier with the same
            // id.
            speed.removeModifier(BEAST_SPEED_ID);
            if (now) {
                // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 + 0.4. For example, 0.1
                // becomes 0.14.
                speed.addTransientModifier(new AttributeModifier(BEAST_SPEED_ID, BEAST_SPEED,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    @EventBusSubscriber(modid = "peldevex")
    static final class Registration {
        private Registration() {}

        @SubscribeEvent
        static void register(RegisterEvent event) {
            event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                    helper -> helper.register(ResourceLocation.fromNamespaceAndPath("peldevex", "kagune_state"), TYPE));
        }
    }

    @EventBusSubscriber(modid = "peldevex")
    static final class Command {
        private Command() {}

        /**
         * /kagune off|hunger|transform|demon - set the form.
         * /kagune fury <0-100> - set the fury meter.
         */
        @SubscribeEvent
        static void register(RegisterCommandsEvent event) {
            // Only sources with permission level 2 or higher can use this command.
            event.getDispatcher().register(Commands.literal("kagune")
                    .requires(source -> source.hasPermission(2))
                    .then(Commands.literal("fury")
                            .then(Commands.argument("value", IntegerArgumentType.integer(0, KaguneState.MAX_FURY))
                                    .executes(context -> {
                                        var player = context.getSource().getPlayerOrException();
                                        int value = IntegerArgumentType.getInteger(context, "value");
                                        DevouringDemon.setFury(player, value);
                                        context.getSource().sendSuccess(
                                                () -> Component.literal("Fury: " + value), false);
                                        return 1;
                                    })))
                    .then(Commands.argument("form", StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                    new String[]{"off", "hunger", "transform", "demon"}, builder))
                            .executes(context -> {
                                var player = context.getSource().getPlayerOrException();
                                String name = StringArgumentType.getString(context, "form");
                                // Any other word, "off" included, falls through to NONE and clears
                                // the form. CENTIPEDE cannot be chosen here.
                                Form form = switch (name) {
                                    case "hunger" -> Form.HUNGER;
                                    case "transform" -> Form.TRANSFORM;
                                    case "demon" -> Form.DEMON;
                                    default -> Form.NONE;
                                };
                                KaguneState.set(player, form);
                                context.getSource().sendSuccess(() -> Component.literal("Kagune: " + form.name().toLowerCase()), false);
                                return 1;
                            })));
        }
    }
}
