// Stand-in for Epic Fight's mod entry: wires its registries and game-bus listeners (the launcher calls boot once).
package yesman.epicfight.main;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.api.event.types.registry.EntityPatchRegistryEvent;
import yesman.epicfight.api.event.types.registry.ItemCapabilityRegistryEvent;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.input.CombatInput;
import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class EpicFightMod {
    public static final String MODID = "epicfight";
    private static boolean booted;
    private static boolean setUp;

    private EpicFightMod() {
    }

    /**
     * Runs once, when an Epic Fight register is first given the mod bus (or when the launcher calls it before the
     * mod-bus events are posted): on common setup the
     * animation registry event is posted on the mod bus and the entity-patch and item-capability hooks run;
     * on the game bus, entities get their patch when they join a level, patches tick after their entity,
     * incoming damage goes through the patch's take-damage hook, an animation's hit knocks nothing back, and patched
     * entities render through their patched renderers (built on the first frame); the mode key toggles the local
     * player's battle mode, in which the attack, guard and dodge keys drive the player's skills.
     */
    public static synchronized void boot(IEventBus modBus) {
        if (booted) {
            return;
        }
        booted = true;
        modBus.addListener(FMLCommonSetupEvent.class, event -> setup(modBus));
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.register(EpicFightKeyMappings.SWITCH_MODE);
            event.register(EpicFightKeyMappings.ATTACK);
            event.register(EpicFightKeyMappings.GUARD);
            event.register(EpicFightKeyMappings.DODGE);
        });
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> EpicFightCapabilities.getOrCreate(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, event -> tickPatch(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, event -> tickPatch(event.getEntity()));
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, EpicFightMod::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(LivingKnockBackEvent.class, event -> {
            if (LivingEntityPatch.isHitLanding(event.getEntity())) event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Pre.class, EpicFightMod::onRenderLiving);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> onClientTick());
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CombatInput.tick());
        NeoForge.EVENT_BUS.addListener(InputEvent.InteractionKeyMappingTriggered.class, CombatInput::onInteractionKey);
    }

    /** The mode key switches the local player between battle (Epic Fight) mode and mining mode. */
    private static void onClientTick() {
        while (EpicFightKeyMappings.SWITCH_MODE.consumeClick()) {
            PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(Minecraft.getInstance().player, PlayerPatch.class);
            if (patch != null) {
                patch.toggleMode();
            }
        }
    }

    /** Ticks the entity's patch once per entity tick (players may come through both tick events). */
    private static void tickPatch(Entity entity) {
        EntityPatch<?> patch = EpicFightCapabilities.getOrCreate(entity);
        if (patch != null && entity.level() != null
                && patch.markTicked(entity.level().getGameTime() * 1_000_003L + entity.tickCount)) {
            patch.tick();
        }
    }

    /** Builds the registered content: animations, entity patch factories and item capabilities. */
    public static synchronized void setup(IEventBus modBus) {
        if (setUp) {
            return;
        }
        setUp = true;
        modBus.post(new AnimationManager.AnimationRegistryEvent());
        AnimationManager.loadAll();
        EpicFightEventHooks.Registry.ENTITY_PATCH.post(new EntityPatchRegistryEvent(EpicFightCapabilities.patchFactories()));
        EpicFightEventHooks.Registry.ITEM_CAPABILITY.post(new ItemCapabilityRegistryEvent(EpicFightCapabilities.itemCapabilities()));
    }

    /** A patched entity is drawn by its patched renderer instead of its vanilla model (both draw nothing here). */
    @SuppressWarnings("rawtypes")
    private static void onRenderLiving(RenderLivingEvent.Pre event) {
        RenderEngine engine = RenderEngine.getInstance();
        if (engine.getFirstPersonRenderer() == null) {
            engine.registerRenderers(Minecraft.getInstance().getEntityRenderDispatcher().createContext());
        }
        if (engine.renderEntity(event.getEntity(), event.getRenderer(), event.getMultiBufferSource(), event.getPoseStack(),
                event.getPackedLight(), event.getPartialTick())) {
            event.setCanceled(true);
        }
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(EpicFightCapabilities.getOrCreate(event.getEntity()) instanceof LivingEntityPatch<?> patch)) {
            return;
        }
        TakeDamageEvent.Income income = EpicFightEventHooks.Entity.TAKE_DAMAGE_INCOME.post(
                new TakeDamageEvent.Income(patch, event.getSource(), event.getAmount()));
        if (income.isCanceled() || income.isParried()) {
            event.setCanceled(true);
        } else if (income.getDamage() != event.getAmount()) {
            event.setAmount(income.getDamage());
        }
    }
}
