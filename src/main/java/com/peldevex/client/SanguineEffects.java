package com.peldevex.client;

import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.PhotonLights;
import com.peldevex.integration.epicfight.EpicFightBridge;
import com.peldevex.integration.epicfight.MurimAnimations;
import com.peldevex.martial.SanguineArt;
import com.peldevex.martial.SanguineParticles;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.client.event.EpicFightClientEventHooks;
import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.animation.InitAnimatorEvent;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client side of the sanguine art: the bare-handed guard animation, the sprite-less no-hit
 * particle, and a red light flash at the key moment of each cast by nearby players.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class SanguineEffects {

    private SanguineEffects() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Give players the sanguine guard motion and switch to it when guarding bare-handed.
        EpicFightEventHooks.Animation.INIT_ANIMATOR.registerEvent(raw -> {
            // The hook delivers a general event; this listener only handles animator setup.
            InitAnimatorEvent init = (InitAnimatorEvent) raw;
            // Only players get the sanguine guard motion.
            if (init.getEntityPatch() instanceof PlayerPatch<?>)
                init.getAnimator().addLivingAnimation(
                        MurimAnimations.Motions.SANGUINE_GUARD, MurimAnimations.SANGUINE_GUARD);
        }, "peldevex:sanguine_guard", 0);

        EpicFightClientEventHooks.Entity.MODIFY_PLAYER_LIVING_MOTION_COMPOSITE.registerEvent(raw -> {
            ModifyPlayerLivingMotionEvent.CompositeLayer e =
                    (ModifyPlayerLivingMotionEvent.CompositeLayer) raw;
            AbstractClientPlayerPatch<?> p = e.getPlayerPatch();
            // Switches either when blocking or when holding any guard skill, and only if the
            // player guards bare-handed.
            if ((e.getMotion() == LivingMotions.BLOCK
                    || p.getHoldingSkill() instanceof GuardSkill)
                    && SanguineArt.guardsBareHanded(p.getOriginal()))
                e.setMotion(MurimAnimations.Motions.SANGUINE_GUARD);
        }, "peldevex:sanguine_guard", -10);
    }

    /** The no-hit particle has no sprite; its provider creates nothing. */
    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // A null particle means nothing is spawned on the client, though the type still has a
        // provider.
        event.registerSpecial(SanguineParticles.NO_HIT.get(), (type, level, x, y, z, dx, dy, dz) -> null);
    }

    /** A cast found running on a player: which kind, and how far into it. */
    private record Motion(int kind, float time) {}

    private static final class Seen {
        final int kind;
        float last;
        boolean flashed;
        Seen(int kind, float time) { this.kind = kind; this.last = time; }
    }

    /**
     * One entry per followed player, keyed by UUID.
     */
    private static final Map<UUID, Seen> SEEN = new HashMap<>();
    private static ClientLevel world;

    /**
     * Follows the casts of players near the local player and flashes a light once per cast.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A new level, or none, makes every followed cast meaningless.
        if (mc.level != world) {
            SEEN.clear();
            world = mc.level;
        }
        // While paused nothing is followed, so no flash fires during the pause.
        if (world == null || mc.isPaused() || mc.player == null) return;

        // Only living players within 48 blocks.
        Set<UUID> all = new HashSet<>();
        for (Player p : world.players()) {
            // Squared distances are compared, 48 * 48 = 2304, avoiding a square root.
            if (!p.isAlive() || p.distanceToSqr(mc.player) > 48 * 48) continue;
            Motion m = motion(EpicFightBridge.patch(p));
            if (m == null) continue;

            Seen s = SEEN.get(p.getUUID());
            // A different cast, or the same one restarted (time went backwards), is a fresh cast.
            if (s != null && (s.kind != m.kind || m.time + 0.001f < s.last)) s = null;
            // A new cast starts with last equal to its current time, so a cast first seen at or
            // past its mark never flashes.
            if (s == null) SEEN.put(p.getUUID(), s = new Seen(m.kind, m.time));
            all.add(p.getUUID());
            // flash runs before last is updated, because it needs both the previous and the
            // current time to detect the crossing.
            flash(s, p, m.time);
            s.last = m.time;
        }
        // Players who stopped casting, left range or left the level are dropped and start fresh
        // next time.
        SEEN.keySet().retainAll(all);
    }

    /**
     * The first tracked cast animation currently playing on the patch, or null.
     */
    private static Motion motion(PlayerPatch<?> patch) {
        if (patch == null) return null;
        // Checked in this order; the first one playing wins.
        List<AnimationManager.AnimationAccessor<ActionAnimation>> actions = List.of(
                MurimAnimations.SANGUINE_CRYSTAL_THROW, MurimAnimations.SANGUINE_SWORD_THROW,
                MurimAnimations.SANGUINE_CRYSTAL_FORM, MurimAnimations.SANGUINE_CRYSTAL_BARRAGE);
        // Parallel to actions.
        int[] kinds = {1, 2, 3, 6};
        for (int i = 0; i < actions.size(); i++) {
            var action = actions.get(i);
            AnimationPlayer h = patch.getAnimator().getPlayerFor(action);
            // The player for this animation's layer may be running something else, so only an
            // exact match counts.
            if (h != null && !h.isEmpty() && h.getRealAnimation() == action)
                return new Motion(kinds[i], h.getElapsedTime());
        }
        return null;
    }

    /**
     * A point one block up and `ahead` blocks in front of the player, along his yaw.
     */
    private static Vec3 point(Player p, double ahead) {
        // Pitch 0 keeps the point level whichever way the player looks.
        Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
        return p.position().add(look.x * ahead, 1.0, look.z * ahead);
    }

    /**
     * Flashes a short red light once, when the cast's time crosses its mark.
     */
    private static void flash(Seen s, Player p, float t) {
        // The moment in the animation at which each kind flashes.
        float mark = s.kind == 1 ? 0.30f : s.kind == 2 ? 0.35f : s.kind == 3 ? 0.55f : 0.30f;
        // Flashes only when last < mark <= t; for kind 3, last 0.50 and t 0.60 cross 0.55.
        if (s.flashed || s.last >= mark || t < mark) {
            return;
        }
        // Marked before the lights check, so a cast gets one chance and enabling lights mid-cast
        // adds no late flash.
        s.flashed = true;
        if (!PhotonLights.isEnabled()) return;

        // Kind 3 lights two blocks ahead, brighter and wider than the others.
        Vec3 at = point(p, s.kind == 3 ? 2.0 : 1.0);
        PhotonLights.flash(new DynamicLight().point()
                .at(at.x, at.y, at.z)
                .color(0.55f, 0.018f, 0.025f)
                .intensity(s.kind == 3 ? 2.2f : 1.0f)
                .range(s.kind == 3 ? 3.0f : 1.8f)
                .sourceRadius(0.2f), 4);
    }

    /** Number of players whose casts are currently followed. */
    public static int followed() { return SEEN.size(); }
}
