package com.peldevex.martial;

import com.mojang.logging.LogUtils;
import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;
import com.peldevex.network.ThunderSaberPayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * The storm's gift of the Purple Heaven Thunder Saber manual: a player of at least
 * {@link #REALM} holding the saber under open sky in an overworld thunderstorm, next to a
 * lightning rod, is struck (visually) after {@link #CALL_TICKS} and given the manual once.
 * Below the realm, the player is only told that the storm stays silent.
 */
public final class ThunderCalling {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Realm required before the storm answers. */
    public static final CultivationRealm REALM = CultivationRealm.QI_CRYSTALLIZATION;
    /** Ticks the calling takes to answer (~6 s of gathering sky). */
    public static final int CALL_TICKS = 120;
    /** Horizontal radius to a lightning rod under open sky. */
    public static final int ROD_REACH = 2;

    /**
     * Persistent-data key for the one-time gift; renaming it would let every player who already
     * has the manual receive it again.
     */
    public static final String GIFT = "peldevex:thunder_saber_gift";

    /** player → first calling tick; cancelled when the storm or the saber lapses. */
    private static final Map<UUID, Long> CALLING = new HashMap<>();
    /** player → last reminder tick (so the calling isn't silent and isn't spammy). */
    private static final Map<UUID, Long> TOLD = new HashMap<>();
    /** Test switch: treat the weather as thundering. */
    public static boolean stormForTests;

    private ThunderCalling() {
    }

    /** A lightning rod under open sky within {@link #ROD_REACH}, or null. */
    @Nullable
    static BlockPos rodNear(ServerPlayer player) {
        Level level = player.level();
        BlockPos feet = player.blockPosition();
        // The search box is 5 by 5 around the feet and spans from one block below to two above,
        // 5×4×5 = 100 positions.
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-ROD_REACH, -1, -ROD_REACH),
                feet.offset(ROD_REACH, ROD_REACH, ROD_REACH))) {
            if (level.getBlockState(p).is(Blocks.LIGHTNING_ROD) && level.canSeeSky(p.above())) {
                // betweenClosed yields one reused mutable position, so the match is copied before
                // it leaves the loop.
                return p.immutable();
            }
        }
        return null;
    }

    /** True in an overworld thunderstorm with the saber held, standing by a rod, under open sky. */
    static boolean calling(ServerPlayer player) {
        // stormForTests replaces only the weather test; dimension, sky, saber and rod are still
        // required.
        return player.level().dimension() == Level.OVERWORLD
                && (player.level().isThundering() || stormForTests)
                && player.isAlive()
                && player.level().canSeeSky(player.blockPosition().above())
                && ThunderSaber.holdsSaber(player)
                && rodNear(player) != null;
    }

    public static boolean given(ServerPlayer player) {
        // A missing key reads as false, so a fresh player has not been gifted.
        return player.getPersistentData().getBoolean(GIFT);
    }

    /** Server tick (every 5 ticks): advance the calling, deliver the gift when it completes. */
    static void tick(ServerPlayer player) {
        // Conditions are sampled every 5 ticks, so the 120-tick wait takes 24 samples after the
        // first one.
        if (player.tickCount % 5 != 0) {
            return;
        }
        UUID id = player.getUUID();
        // Losing any condition drops the timer, so the next attempt restarts the full wait.
        if (given(player) || !calling(player)) {
            CALLING.remove(id);
            return;
        }
        long now = player.level().getGameTime();
        // Falling below the realm mid-call also resets the timer. The reminder is sent on the
        // first sample and then only after more than 200 ticks have passed, in practice every 205
        // ticks.
        if (CultivationService.getRealm(player).ordinal() < REALM.ordinal()) {
            CALLING.remove(id);
            Long told = TOLD.get(id);
            if (told == null || now - told > 200) {
                TOLD.put(id, now);
                player.displayClientMessage(
                        Component.translatable("message.peldevex.thunder_calling.silent", REALM.displayName()), true);
            }
            return;
        }
        Long since = CALLING.get(id);
        if (since == null) {
            // The first qualifying sample only starts the timer and announces it; the strike comes
            // on a later sample.
            CALLING.put(id, now);
            player.displayClientMessage(Component.translatable("message.peldevex.thunder_calling.gathers"), true);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, 0.6F, 0.6F);
        } else if (now - since >= CALL_TICKS) {
            // The timer is removed before the strike, so a gift in progress cannot be triggered
            // twice.
            CALLING.remove(id);
            strike(player);
        }
    }

    /** Visual lightning on the rod, the saber's effects on the player, then the gift. */
    static void strike(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos rod = rodNear(player);
        // The rod is looked up again; if none is found now, the bolt lands at the player.
        Vec3 at = rod != null ? Vec3.atBottomCenterOf(rod.above()) : player.position();
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(at);
            // With visual-only set, the bolt deals no damage and starts no fire.
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
        // This draws a column from 26 blocks above the strike point down to the player.
        ThunderSaberMoves.fx(player, 0, player.getId(),
                List.of(at.add(0, 26, 0), player.position()), List.of(), 22);
        ThunderSaberMoves.fx(player, 1, -1,
                List.of(player.position()), List.of(1), 35);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new ThunderSaberPayloads.Electrified(player.getId(), 100));
        give(player);
    }

    static void give(ServerPlayer player) {
        // The flag is set before the item is handed over; tick checks given() first, so the manual
        // is granted only once.
        player.getPersistentData().putBoolean(GIFT, true);
        ItemStack manual = new ItemStack(ThunderSaberItems.MANUAL.get());
        // With a full inventory, the manual is dropped at the player instead.
        if (!player.getInventory().add(manual)) {
            player.drop(manual, false);
        }
        player.displayClientMessage(Component.translatable("message.peldevex.thunder_calling.gift"), false);
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.0F, 0.8F);
        LOGGER.info("{} was given the Purple Heaven Thunder Saber by the storm", player.getGameProfile().getName());
    }

    /** Clear one player's in-memory calling and reminder state, or everyone's when null. */
    static void forget(@Nullable UUID player) {
        if (player == null) {
            CALLING.clear();
            TOLD.clear();
            return;
        }
        CALLING.remove(player);
        TOLD.remove(player);
    }

    /** Test support: wipe a player's gift flag and calling state. */
    public static void resetForTests(ServerPlayer player) {
        // Removing the flag allows the gift to be given again.
        player.getPersistentData().remove(GIFT);
        forget(player.getUUID());
    }
}
