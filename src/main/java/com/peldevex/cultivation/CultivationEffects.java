/*
 * Turns cultivation milestones into server-side feedback for one player. Each effect method
 * combines a client broadcast (show), world sounds at the player's position, an Epic Fight
 * animation when one can be played, and a chat message. minorBreakthrough sends kind 0,
 * greatBreakthrough sends kind 1 and deviation sends kind 2. bottleneck only sends a message.
 * Animations that belong to meditation are tied to the player's current meditation state, so
 * callers should run these methods before changing that state.
 */
package com.peldevex.cultivation;

import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.network.CultivationPayloads;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Sounds, animations, messages and client broadcasts for breakthroughs,
 * bottlenecks and deviation.
 */
public final class CultivationEffects {

    /**
     * Blocks added on every side of the player's bounding box when greatBreakthrough looks for
     * entities to push away.
     */
    public static final double BLAST_RADIUS = 6.0;

    private CultivationEffects() {}

    /** Sends an effect of the given kind to clients tracking the entity, and to the player itself. */
    public static void show(Entity body, int kind) {
        // A player also needs to see their own effect, so they get the tracking-and-self send. Any
        // other entity's effect goes only to the players tracking it.
        if (body instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player, new CultivationPayloads.Breakthrough(body.getId(), kind));
        } else {
            PacketDistributor.sendToPlayersTrackingEntity(
                    body, new CultivationPayloads.Breakthrough(body.getId(), kind));
        }
    }

    private static void sound(ServerPlayer player, SoundEvent sound,
                              float volume, float pitch) {
        // Passing null as the excluded player lets every nearby listener hear the sound, the
        // player included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void play(ServerPlayer player,
                             AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        PlayerPatch<?> patch = EpicFightBridge.patch(player);
        // When the bridge yields no patch, the animation is skipped and the rest of the effect
        // still runs.
        if (patch != null) patch.playAnimationSynchronized(animation, 0);
    }

    /** Stage name followed by the realm name. */
    static Component stageName(CultivationData data) {
        return Component.translatable("gui.peldevex.stage." + data.stage().serializedName())
                .append(" ").append(Component.translatable(
                        "gui.peldevex.realm." + data.realm().serializedName()));
    }

    /** Effects and a message for reaching a new stage. */
    static void minorBreakthrough(ServerPlayer player, CultivationData reached) {
        // Kind 0 marks a stage breakthrough.
        show(player, 0);
        sound(player, SoundEvents.BELL_RESONATE, 0.6F, 1.6F);
        sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 0.8F);
        // The pulse animation plays only while the player is meditating.
        if (MeditationService.isMeditating(player)) play(player, MurimAnimations.MEDITATE_PULSE);
        player.sendSystemMessage(Component.translatable(
                "cultivation.peldevex.minor", stageName(reached)));
    }

    static void bottleneck(ServerPlayer player) {
        CultivationData data = CultivationService.getCultivation(player);
        // No message is sent when getNext yields nothing.
        CultivationProgression.getNext(data).ifPresent(next -> player.sendSystemMessage(
                Component.translatable("cultivation.peldevex.bottleneck",
                        Component.translatable("gui.peldevex.realm." + next.realm().serializedName()),
                        Component.keybind("key.peldevex.charge_qi"))));
    }

    /** A new realm: pushes nearby non-player entities away and announces it server-wide. */
    static void greatBreakthrough(ServerPlayer player, CultivationData reached) {
        show(player, 1);
        sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 0.9F);
        sound(player, SoundEvents.BELL_BLOCK, 2.0F, 0.5F);
        sound(player, SoundEvents.BEACON_POWER_SELECT, 1.5F, 0.7F);
        if (MeditationService.isMeditating(player)) play(player, MurimAnimations.MEDITATE_ASCEND);

        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(BLAST_RADIUS),
                other -> other != player && !(other instanceof Player) && other.isAlive())) {
            // Zeroing y keeps the push horizontal. An entity closer than 0.01 (0.1 blocks)
            // horizontally has no usable direction and is skipped.
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            if (away.lengthSqr() < 1.0E-4) continue;
            // knockback moves the entity opposite to the x/z it is given, so the negated offset
            // drives the entity away from the player with strength 1.2.
            e.knockback(1.2, -away.x, -away.z);
            // Marks the velocity change so it is sent to clients.
            e.hurtMarked = true;
        }

        Component news = Component.translatable("cultivation.peldevex.major",
                player.getDisplayName(),
                Component.translatable("gui.peldevex.realm." + reached.realm().serializedName()));
        // false sends the news to chat for every online player rather than to the action-bar
        // overlay.
        player.server.getPlayerList().broadcastSystemMessage(news, false);
    }

    static void deviation(ServerPlayer player) {
        // Kind 2 marks deviation.
        show(player, 2);
        MeditationService.stop(player, false);         // deviation breaks the trance
        play(player, MurimAnimations.MEDITATE_DEVIATION);
        sound(player, SoundEvents.PLAYER_HURT, 1.0F, 0.6F);
        sound(player, SoundEvents.WITHER_AMBIENT, 0.4F, 1.6F);
        player.sendSystemMessage(Component.translatable("cultivation.peldevex.deviation"));
    }
}
