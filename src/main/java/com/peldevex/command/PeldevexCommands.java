/*
 * Registers the /peldevex command tree when the commands are registered. The root's permission
 * check covers every subcommand. Each leaf gets the executing player through getPlayerOrException,
 * so a source that is not a player fails before any effect. Leaves call into the martial,
 * knockdown, protection, sword and shattered-ground services. They report through done or fail,
 * which return 1 and 0 as Brigadier's result counts. Typed technique and art names become
 * peldevex-namespaced ids through id.
 */
package com.peldevex.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.peldevex.combat.ShatteredGround;
import com.peldevex.combat.knockdown.KnockdownService;
import com.peldevex.martial.MartialArts;
import com.peldevex.martial.MartialService;
import com.peldevex.martial.SevenStarsSword;
import com.peldevex.martial.ThunderSaber;
import com.peldevex.world.SpawnProtection;

import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The operator commands, under {@code /peldevex} (permission level 2), acting on the player who
 * runs them. Technique and art ids are given without the {@code peldevex:} namespace.
 * <ul>
 * <li>{@code martial unlock|forget <technique>}, {@code martial forgetart <art>},
 * {@code martial mastery <technique> <0-100>}, {@code martial resetcooldowns}</li>
 * <li>{@code knockdown <ticks>}: knocked down with that clock</li>
 * <li>{@code protect <name> <radius>} (a box around the player), {@code unprotect <name>},
 * {@code regions}: spawn protection in this level</li>
 * <li>{@code stars <n>} on the nearest living being, {@code beats <n>}</li>
 * <li>{@code shattered}: blocks waiting to be restored in this level</li>
 * </ul>
 */
public final class PeldevexCommands {
    /** How far the nearest target of {@code stars} may be. */
    private static final double TARGET_REACH = 16.0;

    /**
     * A holder of static methods only; it is never instantiated.
     */
    private PeldevexCommands() {
    }

    /**
     * Meant to run on the command registration event; it adds the whole tree at once.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // A requires on the root literal applies to every branch under it.
        event.getDispatcher().register(Commands.literal("peldevex")
                .requires(source -> source.hasPermission(2))
                .then(martial())
                .then(Commands.literal("knockdown")
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(1))
                                .executes(c -> {
                                    // The argument's lower bound of 1 keeps the clock at one tick
                                    // or more.
                                    int ticks = IntegerArgumentType.getInteger(c, "ticks");
                                    KnockdownService.knockDownFor(c.getSource().getPlayerOrException(), ticks);
                                    return done(c, "Knocked down for " + ticks + " ticks");
                                })))
                .then(Commands.literal("protect")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .then(Commands.argument("radius", IntegerArgumentType.integer(0, 256))
                                        .executes(c -> {
                                            // The box's corners sit r blocks from the player's
                                            // block on each axis, so r = 2 gives 5 × 5 × 5 blocks
                                            // and r = 0 just the player's block.
                                            ServerPlayer player = c.getSource().getPlayerOrException();
                                            String name = StringArgumentType.getString(c, "name");
                                            int r = IntegerArgumentType.getInteger(c, "radius");
                                            BlockPos at = player.blockPosition();
                                            SpawnProtection.get(player.serverLevel()).protect(name,
                                                    at.offset(-r, -r, -r), at.offset(r, r, r));
                                            return done(c, "Protected " + name);
                                        }))))
                .then(Commands.literal("unprotect")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(c -> {
                                    // The region is looked up by name in the player's current
                                    // level only.
                                    String name = StringArgumentType.getString(c, "name");
                                    boolean removed = SpawnProtection.get(c.getSource().getPlayerOrException().serverLevel())
                                            .remove(name);
                                    // The message reflects remove's result: whether a region of
                                    // that name existed.
                                    return done(c, (removed ? "Removed " : "No region ") + name);
                                })))
                .then(Commands.literal("regions")
                        .executes(c -> done(c, "Regions: " + SpawnProtection.get(
                                c.getSource().getPlayerOrException().serverLevel()).regions().keySet())))
                .then(Commands.literal("stars")
                        .then(Commands.argument("n", IntegerArgumentType.integer(0, SevenStarsSword.MAX_STARS))
                                .executes(c -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    // The target is the closest living being other than the
                                    // player, within TARGET_REACH.
                                    LivingEntity target = nearest(player);
                                    // Returning 0 through fail marks the command as failed.
                                    if (target == null) return fail(c, "No living being within " + (int) TARGET_REACH);
                                    // The argument type already keeps n between 0 and
                                    // SevenStarsSword.MAX_STARS.
                                    int n = IntegerArgumentType.getInteger(c, "n");
                                    SevenStarsSword.setStars(player, target, n);
                                    return done(c, "Stars on " + target.getName().getString() + ": " + n);
                                })))
                .then(Commands.literal("beats")
                        .then(Commands.argument("n", IntegerArgumentType.integer(0, ThunderSaber.MAX_BEATS))
                                .executes(c -> {
                                    // Bounded by the argument type to 0 to ThunderSaber.MAX_BEATS.
                                    int n = IntegerArgumentType.getInteger(c, "n");
                                    ThunderSaber.setBeats(c.getSource().getPlayerOrException(), n);
                                    return done(c, "Beats: " + n);
                                })))
                .then(Commands.literal("shattered")
                        .executes(c -> done(c, "Blocks waiting: "
                                + ShatteredGround.waiting(c.getSource().getPlayerOrException().serverLevel())))));
    }

    /**
     * Builds the martial subtree, attached under the root by onRegisterCommands.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> martial() {
        return Commands.literal("martial")
                .then(Commands.literal("unlock")
                        .then(Commands.argument("technique", StringArgumentType.word())
                                .executes(c -> {
                                    // An unknown technique fails with a message and unlocks
                                    // nothing.
                                    MartialArts.Technique technique = MartialArts.technique(id(c, "technique"));
                                    if (technique == null) return fail(c, "No technique " + id(c, "technique"));
                                    MartialService.unlock(c.getSource().getPlayerOrException(), technique);
                                    return done(c, "Unlocked " + technique.id());
                                })))
                .then(Commands.literal("forget")
                        .then(Commands.argument("technique", StringArgumentType.word())
                                .executes(c -> {
                                    // Unlike unlock and forgetart, forget does not look the id up
                                    // first, so it reports success for any name.
                                    MartialService.forgetTechnique(c.getSource().getPlayerOrException(), id(c, "technique"));
                                    return done(c, "Forgot " + id(c, "technique"));
                                })))
                .then(Commands.literal("forgetart")
                        .then(Commands.argument("art", StringArgumentType.word())
                                .executes(c -> {
                                    // An unknown art fails before anything is forgotten.
                                    MartialArts.Art art = MartialArts.art(id(c, "art"));
                                    if (art == null) return fail(c, "No art " + id(c, "art"));
                                    MartialService.forgetArt(c.getSource().getPlayerOrException(), art);
                                    return done(c, "Forgot " + art.id());
                                })))
                .then(Commands.literal("mastery")
                        .then(Commands.argument("technique", StringArgumentType.word())
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
                                        .executes(c -> {
                                            // The argument type keeps the value between 0 and 100.
                                            int value = IntegerArgumentType.getInteger(c, "value");
                                            MartialService.setMastery(c.getSource().getPlayerOrException(),
                                                    id(c, "technique"), value);
                                            return done(c, "Mastery of " + id(c, "technique") + ": " + value);
                                        }))))
                .then(Commands.literal("resetcooldowns")
                        .executes(c -> {
                            // Takes no argument and acts on the executing player only.
                            MartialService.resetCooldowns(c.getSource().getPlayerOrException());
                            return done(c, "Cooldowns reset");
                        }));
    }

    /**
     * Prefixes the typed word with the peldevex namespace: typing foo gives peldevex:foo.
     */
    private static ResourceLocation id(CommandContext<CommandSourceStack> c, String argument) {
        return ResourceLocation.fromNamespaceAndPath("peldevex", StringArgumentType.getString(c, argument));
    }

    /**
     * Searches the player's box grown by TARGET_REACH on every side, so a being near a corner can
     * be farther than 16 blocks. It then takes the least squared distance. The player and dead
     * beings are excluded, and the result is null when nothing is found.
     */
    private static LivingEntity nearest(ServerPlayer player) {
        return player.level().getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(TARGET_REACH), e -> e != player && e.isAlive())
                .stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
    }

    /**
     * The false argument keeps the message from being broadcast to other operators.
     */
    private static int done(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    /**
     * Sends the message as a command failure to the executing source.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendFailure(Component.literal(message));
        return 0;
    }
}
