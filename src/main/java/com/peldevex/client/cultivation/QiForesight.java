package com.peldevex.client.cultivation;

import com.peldevex.cultivation.CultivationRealm;
import com.peldevex.cultivation.CultivationService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Foresight of incoming strikes, available from {@link #REALM} while qi
 * sense is open.
 *
 * <p>Reads the {@link AttackAnimation.Phase} each nearby attacker's animator
 * is in and shows a gold charge at the strike point: motes gathering during
 * the windup, then a burst at the instant of contact.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class QiForesight {

    public static final CultivationRealm REALM = CultivationRealm.QI_CRYSTALLIZATION;

    static final float[] GOLD = {1.0F, 0.82F, 0.08F};
    static final double REACH = 24.0;

    private QiForesight() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.isPaused() || !QiSenseClient.open()) return;
        // The realm gate compares declaration order.
        if (CultivationService.getRealm(mc.player).ordinal() < REALM.ordinal()) return;

        RandomSource random = mc.level.random;
        for (LivingEntity e : mc.level.getEntitiesOfClass(LivingEntity.class,
                mc.player.getBoundingBox().inflate(REACH))) {
            if (e == mc.player) continue;
            float near = windup(e);
            if (near < 0F) continue;

            float[] c = GOLD;
            Vec3 strike = strikePoint(e);
            if (near >= 1F) {
                // Contact: a burst of sparks from the strike point.
                for (int i = 0; i < 18; i++) {
                    // Azimuth a and elevation b give a random unit direction, scaled to speed
                    // 0.25.
                    double a = random.nextDouble() * Math.PI * 2;
                    double b = random.nextDouble() * Math.PI - Math.PI / 2;
                    AuraParticle p = AuraClient.spark(mc.level, strike.x, strike.y, strike.z,
                            Math.cos(a) * Math.cos(b) * 0.25, Math.sin(b) * 0.25,
                            Math.sin(a) * Math.cos(b) * 0.25, c, false);
                    if (p != null) p.big(0.30F, 10);
                }
            } else {
                // Gathering: motes drifting in from a shrinking radius.
                int count = 2 + Math.round(near * 6);
                // 2 motes at the start of the windup, up to 8 as near approaches 1.
                for (int i = 0; i < count; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double b = (random.nextDouble() - 0.5) * Math.PI;
                    // The spawn radius shrinks from 2.0 at the start of the windup to about 0.8 at
                    // contact.
                    double d = 2.0 - near * 1.2;
                    Vec3 from = strike.add(Math.cos(a) * Math.cos(b) * d,
                            Math.sin(b) * d, Math.sin(a) * Math.cos(b) * d);
                    // Each mote moves 18% of its offset toward the strike point per tick.
                    Vec3 in = strike.subtract(from).scale(0.18);
                    AuraParticle p = AuraClient.spark(mc.level, from.x, from.y, from.z,
                            in.x, in.y, in.z, c, false);
                    if (p != null) p.big(0.14F + 0.1F * near, 7);
                }
                AuraParticle core = AuraClient.spark(mc.level, strike.x, strike.y, strike.z,
                        0, 0, 0, c, false);
                // The core swells from 0.2 to nearly 0.8 as contact nears.
                if (core != null) core.big(0.2F + 0.6F * near, 2);
            }
        }
    }

    /**
     * How far through its windup this entity is, 0..1, or -1 if it isn't
     * attacking. Returns 1 from the phase's {@code contact} time until
     * shortly after it.
     */
    static float windup(LivingEntity e) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch == null) return -1F;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEmpty()) return -1F;
        // Only attack animations have phases with a contact time.
        if (!(player.getRealAnimation().get() instanceof AttackAnimation attack)) return -1F;
        float t = player.getElapsedTime();
        AttackAnimation.Phase phase = attack.getPhaseByTime(t);
        // The window past contact is 0.06 in elapsed-time units. Every tick inside it returns 1,
        // so the burst can repeat over several ticks.
        if (phase == null || t > phase.contact + 0.06F) return -1F;
        if (t >= phase.contact) return 1F;
        // The divisor is at least 0.05, so a phase whose contact equals its start can't divide by
        // zero. With start 0.2, contact 0.5 and t 0.35, this gives 0.5.
        return Math.max(0F, Math.min(1F, (t - phase.start)
                / Math.max(0.05F, phase.contact - phase.start)));
    }

    /**
     * Where the strike is heading: the attacker's body projected forward
     * along its facing, at about limb length.
     */
    static Vec3 strikePoint(LivingEntity e) {
        // Pitch 0, so the facing is horizontal and takes only yaw.
        Vec3 look = Vec3.directionFromRotation(0, e.getYRot());
        // For a 0.6-wide attacker, the strike lands 1.6 blocks out.
        double reach = e.getBbWidth() * 0.5 + 1.3;
        // Pull the point in to the viewer when they stand in front of the
        // attacker within reach.
        LocalPlayer viewer = Minecraft.getInstance().player;
        if (viewer != null && viewer != e) {
            // Horizontal offset only; height differences are ignored.
            Vec3 to = viewer.position().subtract(e.position()).multiply(1, 0, 1);
            double d = to.length();
            // d > 0.1 keeps normalize away from a near-zero vector. dot > 0.6 means the viewer is
            // within about 53 degrees of the facing.
            if (d > 0.1 && d < reach + viewer.getBbWidth() && to.normalize().dot(look) > 0.6) {
                // Stops short of the viewer's body. A viewer 0.6 wide at d 1.2 gives 0.84, never
                // less than 0.5.
                reach = Math.max(0.5, d - viewer.getBbWidth() * 0.6);
            }
        }
        // Raised to 62% of the attacker's height.
        return e.position().add(look.scale(reach)).add(0, e.getBbHeight() * 0.62, 0);
    }
}
