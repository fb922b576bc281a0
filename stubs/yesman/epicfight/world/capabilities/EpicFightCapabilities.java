// Stand-in for Epic Fight's capabilities: each entity's patch (made once per entity of a patched type) and each item's capability.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> PATCH_FACTORIES = new HashMap<>();
    private static final Map<Item, Supplier<? extends CapabilityItem>> ITEM_CAPABILITIES = new LinkedHashMap<>();
    private static final CapabilityItem SWORD = new CapabilityItem(CapabilityItem.WeaponCategories.SWORD);
    private static final CapabilityItem AXE = new CapabilityItem(CapabilityItem.WeaponCategories.AXE);

    private EpicFightCapabilities() {
    }

    /** The entity's patch if it is of the given class (made on first request for patched entity types), else null. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) {
            return null;
        }
        EntityPatch<?> patch = getOrCreate(entity);
        return type.isInstance(patch) ? (T) patch : null;
    }

    /** The patch of the entity, made the first time for players and registered entity types. */
    public static EntityPatch<?> getOrCreate(Entity entity) {
        EntityPatch<?> patch = PATCHES.get(entity);
        if (patch == null && !PATCHES.containsKey(entity)) {
            patch = create(entity);
            PATCHES.put(entity, patch);
            if (patch != null && entity.level() != null) {
                patch.onJoinWorld();
            }
        }
        return patch;
    }

    private static EntityPatch<?> create(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            return new ServerPlayerPatch(player);
        }
        if (entity instanceof AbstractClientPlayer player) {
            return new AbstractClientPlayerPatch<>(player);
        }
        Function<Entity, ? extends EntityPatch<?>> factory = PATCH_FACTORIES.get(entity.getType());
        return factory == null ? null : factory.apply(entity);
    }

    public static Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> patchFactories() {
        return PATCH_FACTORIES;
    }

    public static Map<Item, Supplier<? extends CapabilityItem>> itemCapabilities() {
        return ITEM_CAPABILITIES;
    }

    /** The item's capability: its registered one, the vanilla weapon kind, or bare fists. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return CapabilityItem.EMPTY;
        }
        Supplier<? extends CapabilityItem> registered = ITEM_CAPABILITIES.get(stack.getItem());
        if (registered != null) {
            CapabilityItem capability = registered.get();
            if (capability != null) {
                return capability;
            }
        }
        if (stack.getItem() instanceof SwordItem) {
            return SWORD;
        }
        if (stack.getItem() instanceof AxeItem) {
            return AXE;
        }
        return CapabilityItem.EMPTY;
    }
}
