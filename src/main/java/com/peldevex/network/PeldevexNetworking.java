/*
 * Registers every custom payload of the mod with NeoForge under one network version string. Each
 * playToServer line binds a client-sent payload to its record's static handle method, which gets
 * the payload and the sender's context. Each playToClient line binds a server-sent payload to a
 * lambda. The lambda ignores the context and either forwards the whole record to a client-side
 * class or unpacks chosen fields into it. Nothing is sent here, and no listed payload can be sent
 * or received until this handler has run for RegisterPayloadHandlersEvent.
 */
package com.peldevex.network;

import com.peldevex.client.CombatBarClient;
import com.peldevex.client.CrescentMoonClient;
import com.peldevex.client.CruelSunRenderer;
import com.peldevex.client.DialogueScreen;
import com.peldevex.client.DrizzleSlashEffects;
import com.peldevex.client.FinishCinematic;
import com.peldevex.client.GoldenBellSkins;
import com.peldevex.client.KaguneEruptions;
import com.peldevex.client.KaguneGrabs;
import com.peldevex.client.KaguneImpactFx;
import com.peldevex.client.MurimMapScreen;
import com.peldevex.client.OverlordFxClient;
import com.peldevex.client.ScrollShopScreen;
import com.peldevex.client.SevenStarsFx;
import com.peldevex.client.StaffClient;
import com.peldevex.client.ThunderSaberFx;
import com.peldevex.client.TransformationCinematic;
import com.peldevex.client.WarlordCinematic;
import com.peldevex.client.cultivation.AuraClient;
import com.peldevex.client.cultivation.QiHiddenClient;
import com.peldevex.client.cultivation.QiSenseClient;
import com.peldevex.client.cultivation.SwordFlightClient;
import com.peldevex.client.cultivation.VitalPointsClient;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Versioned registration of every payload.
 */
public final class PeldevexNetworking {
    /**
     * Client and server must register the same version string or NeoForge refuses the connection.
     * Change it whenever any payload is added, removed or has its fields changed.
     */
    private static final String NETWORK_VERSION = "40";

    /**
     * Private constructor: the class only holds a static event handler.
     */
    private PeldevexNetworking() {
    }

    /**
     * All calls use one registrar, so every payload shares the same version check. Each TYPE may
     * be registered only once; a second registration of the same id makes registration fail.
     */
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        // Client-to-server cultivation actions; the server runs each record's static handle with
        // the payload and the sending player's context.
        registrar.playToServer(CultivationPayloads.Meditate.TYPE, CultivationPayloads.Meditate.STREAM_CODEC, CultivationPayloads.Meditate::handle);
        registrar.playToServer(CultivationPayloads.Absorb.TYPE, CultivationPayloads.Absorb.STREAM_CODEC, CultivationPayloads.Absorb::handle);
        registrar.playToServer(CultivationPayloads.Leap.TYPE, CultivationPayloads.Leap.STREAM_CODEC, CultivationPayloads.Leap::handle);
        registrar.playToServer(CultivationPayloads.Sense.TYPE, CultivationPayloads.Sense.STREAM_CODEC, CultivationPayloads.Sense::handle);
        registrar.playToServer(CultivationPayloads.TogglePressure.TYPE, CultivationPayloads.TogglePressure.STREAM_CODEC, CultivationPayloads.TogglePressure::handle);
        registrar.playToServer(CultivationPayloads.SwordFlight.TYPE, CultivationPayloads.SwordFlight.STREAM_CODEC, CultivationPayloads.SwordFlight::handle);
        // The only server-to-client payload in this cultivation group; the whole payload goes to
        // SwordFlightClient.state.
        registrar.playToClient(CultivationPayloads.SwordFlightState.TYPE, CultivationPayloads.SwordFlightState.STREAM_CODEC,
                (payload, context) -> SwordFlightClient.state(payload));
        registrar.playToServer(CultivationPayloads.PractiseMethod.TYPE, CultivationPayloads.PractiseMethod.STREAM_CODEC, CultivationPayloads.PractiseMethod::handle);

        // Each screen-opening payload from the server is registered next to the client-sent reply
        // type of the same group: Page beside Choose, Open beside Buy.
        registrar.playToClient(DialoguePayloads.Page.TYPE, DialoguePayloads.Page.STREAM_CODEC,
                (payload, context) -> DialogueScreen.open(payload));
        registrar.playToServer(DialoguePayloads.Choose.TYPE, DialoguePayloads.Choose.STREAM_CODEC, DialoguePayloads.Choose::handle);
        registrar.playToClient(ScrollShopPayloads.Open.TYPE, ScrollShopPayloads.Open.STREAM_CODEC,
                (payload, context) -> ScrollShopScreen.open(payload));
        registrar.playToServer(ScrollShopPayloads.Buy.TYPE, ScrollShopPayloads.Buy.STREAM_CODEC, ScrollShopPayloads.Buy::handle);

        // In the map group the client-sent Request comes first, and the server-sent View goes to
        // MurimMapScreen.receive.
        registrar.playToServer(MurimMapPayloads.Request.TYPE, MurimMapPayloads.Request.STREAM_CODEC, MurimMapPayloads.Request::handle);
        registrar.playToClient(MurimMapPayloads.View.TYPE, MurimMapPayloads.View.STREAM_CODEC,
                (payload, context) -> MurimMapScreen.receive(payload));

        // Server-to-client cultivation readings and effects. Most lambdas forward the whole
        // payload; Breakthrough passes only entityId and kind to AuraClient.
        registrar.playToClient(CultivationPayloads.SenseReadings.TYPE, CultivationPayloads.SenseReadings.STREAM_CODEC,
                (payload, context) -> QiSenseClient.readings(payload));
        registrar.playToClient(CultivationPayloads.Vital.TYPE, CultivationPayloads.Vital.STREAM_CODEC,
                (payload, context) -> VitalPointsClient.receive(payload));
        registrar.playToClient(CultivationPayloads.Traces.TYPE, CultivationPayloads.Traces.STREAM_CODEC,
                (payload, context) -> QiHiddenClient.traces(payload));
        registrar.playToClient(CultivationPayloads.Breakthrough.TYPE, CultivationPayloads.Breakthrough.STREAM_CODEC,
                (payload, context) -> AuraClient.breakthrough(payload.entityId(), payload.kind()));

        // Client-to-server combat inputs, each handled by its own record's static handle method.
        registrar.playToServer(CombatModeTogglePayload.TYPE, CombatModeTogglePayload.STREAM_CODEC, CombatModeTogglePayload::handle);
        registrar.playToServer(KnockdownActionPayload.TYPE, KnockdownActionPayload.STREAM_CODEC, KnockdownActionPayload::handle);
        registrar.playToServer(TechniquePayloads.Cast.TYPE, TechniquePayloads.Cast.STREAM_CODEC, TechniquePayloads.Cast::handle);
        registrar.playToServer(TechniquePayloads.Aim.TYPE, TechniquePayloads.Aim.STREAM_CODEC, TechniquePayloads.Aim::handle);
        registrar.playToServer(TechniquePayloads.Assign.TYPE, TechniquePayloads.Assign.STREAM_CODEC, TechniquePayloads.Assign::handle);
        registrar.playToServer(TechniquePayloads.SetStrike.TYPE, TechniquePayloads.SetStrike.STREAM_CODEC, TechniquePayloads.SetStrike::handle);
        registrar.playToServer(TechniquePayloads.SetMainArt.TYPE, TechniquePayloads.SetMainArt.STREAM_CODEC, TechniquePayloads.SetMainArt::handle);
        // Combat bar timers. Cooldown passes the technique and the tick count, while Riposte and
        // SlamReady pass only ticks, so CombatBarClient receives plain values rather than payload
        // records.
        registrar.playToClient(TechniquePayloads.Cooldown.TYPE, TechniquePayloads.Cooldown.STREAM_CODEC,
                (payload, context) -> CombatBarClient.cooldown(payload.technique(), payload.ticks()));
        registrar.playToClient(TechniquePayloads.Riposte.TYPE, TechniquePayloads.Riposte.STREAM_CODEC,
                (payload, context) -> CombatBarClient.riposte(payload.ticks()));
        registrar.playToClient(TechniquePayloads.SlamReady.TYPE, TechniquePayloads.SlamReady.STREAM_CODEC,
                (payload, context) -> CombatBarClient.slamReady(payload.ticks()));
        // Only the attacker and target entity ids reach DrizzleSlashEffects.delayedCuts.
        registrar.playToClient(TechniquePayloads.DelayedCuts.TYPE, TechniquePayloads.DelayedCuts.STREAM_CODEC,
                (payload, context) -> DrizzleSlashEffects.delayedCuts(payload.attackerId(), payload.targetId()));

        // One payload type carries both states through its boolean spinning flag, next to the
        // entity id.
        registrar.playToClient(StaffSpinPayload.TYPE, StaffSpinPayload.STREAM_CODEC,
                (payload, context) -> StaffClient.spin(payload.entityId(), payload.spinning()));

        // Marks and Streak are unpacked field by field, Burst passes only the entity id, and Fx
        // goes whole to SevenStarsFx.fx.
        registrar.playToClient(SevenStarsPayloads.Marks.TYPE, SevenStarsPayloads.Marks.STREAM_CODEC,
                (payload, context) -> SevenStarsFx.marks(payload.entityId(), payload.owner(), payload.count()));
        registrar.playToClient(SevenStarsPayloads.Burst.TYPE, SevenStarsPayloads.Burst.STREAM_CODEC,
                (payload, context) -> SevenStarsFx.burst(payload.entityId()));
        // Entity id, skin and form reach GoldenBellSkins as separate arguments.
        registrar.playToClient(GoldenBellPayload.TYPE, GoldenBellPayload.STREAM_CODEC,
                (payload, context) -> GoldenBellSkins.receive(payload.entityId(), payload.skin(), payload.form()));
        registrar.playToClient(SevenStarsPayloads.Fx.TYPE, SevenStarsPayloads.Fx.STREAM_CODEC,
                (payload, context) -> SevenStarsFx.fx(payload));
        registrar.playToClient(SevenStarsPayloads.Streak.TYPE, SevenStarsPayloads.Streak.STREAM_CODEC,
                (payload, context) -> SevenStarsFx.streak(payload.playerId(), payload.from(), payload.to(), payload.hits()));

        // Drums and Electrified pass an entity id with beats or ticks, while Fx forwards the whole
        // payload to ThunderSaberFx.
        registrar.playToClient(ThunderSaberPayloads.Drums.TYPE, ThunderSaberPayloads.Drums.STREAM_CODEC,
                (payload, context) -> ThunderSaberFx.drums(payload.entityId(), payload.beats()));
        registrar.playToClient(ThunderSaberPayloads.Electrified.TYPE, ThunderSaberPayloads.Electrified.STREAM_CODEC,
                (payload, context) -> ThunderSaberFx.electrified(payload.entityId(), payload.ticks()));
        registrar.playToClient(ThunderSaberPayloads.Fx.TYPE, ThunderSaberPayloads.Fx.STREAM_CODEC,
                (payload, context) -> ThunderSaberFx.fx(payload));

        // One payload type both starts and stops the cinematic, chosen by its start flag.
        registrar.playToClient(FinishCinematicPayload.TYPE, FinishCinematicPayload.STREAM_CODEC,
                (payload, context) -> {
                    // If start is true, FinishCinematic.start gets the executor id, victim id and
                    // finish. If it is false, stop is called and those three fields are ignored.
                    if (payload.start()) {
                        FinishCinematic.start(payload.executorId(), payload.victimId(), payload.finish());
                    } else {
                        FinishCinematic.stop();
                    }
                });
        // Plaza and drum are forwarded as separate arguments to WarlordCinematic.start.
        registrar.playToClient(WarlordEntrancePayload.TYPE, WarlordEntrancePayload.STREAM_CODEC,
                (payload, context) -> WarlordCinematic.start(payload.plaza(), payload.drum()));

        // Both flash payloads go whole to their client renderers.
        registrar.playToClient(SunFlashPayload.TYPE, SunFlashPayload.STREAM_CODEC,
                (payload, context) -> CruelSunRenderer.flash(payload));
        registrar.playToClient(OverlordFlashPayload.TYPE, OverlordFlashPayload.STREAM_CODEC,
                (payload, context) -> OverlordFxClient.flash(payload));

        // The kagune, crescent moon and transformation payloads each pass the whole record to one
        // static client method.
        registrar.playToClient(KaguneGrabPayload.TYPE, KaguneGrabPayload.STREAM_CODEC,
                (payload, context) -> KaguneGrabs.grab(payload));
        registrar.playToClient(KaguneEruptPayload.TYPE, KaguneEruptPayload.STREAM_CODEC,
                (payload, context) -> KaguneEruptions.erupt(payload));
        registrar.playToClient(KaguneImpactPayload.TYPE, KaguneImpactPayload.STREAM_CODEC,
                (payload, context) -> KaguneImpactFx.impact(payload));
        registrar.playToClient(CrescentMoonPayloads.Fx.TYPE, CrescentMoonPayloads.Fx.STREAM_CODEC,
                (payload, context) -> CrescentMoonClient.fx(payload));
        registrar.playToClient(TransformationPayload.TYPE, TransformationPayload.STREAM_CODEC,
                (payload, context) -> TransformationCinematic.start(payload));
    }
}
