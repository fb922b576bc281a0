// Stand-in for Epic Fight's capabilities: each entity's patch (made once per entity of a patched type) and each item's capability.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.ex_cap.data.Moveset;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.CapabilityItem.Styles;
import yesman.epicfight.world.capabilities.item.CapabilityItem.WeaponCategories;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.world.capabilities.item.WeaponCategory;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> PATCH_FACTORIES = new HashMap<>();
    private static final Map<Item, Supplier<? extends CapabilityItem>> ITEM_CAPABILITIES = new LinkedHashMap<>();
    /** The weapon capability each category gets: Epic Fight's own below, an add-on's for its categories. */
    private static final Map<WeaponCategory, Supplier<WeaponCapability>> CATEGORY_PRESETS = new HashMap<>();

    static {
        for (WeaponCategories category : List.of(WeaponCategories.SWORD, WeaponCategories.UCHIGATANA, WeaponCategories.AXE)) {
            registerCategoryPreset(category, preset(category, Styles.ONE_HAND, () -> List.of(Animations.SWORD_AUTO1,
                    Animations.SWORD_AUTO2, Animations.SWORD_AUTO3, Animations.SWORD_DASH, Animations.SWORD_AIR_SLASH)));
        }
        for (WeaponCategories category : List.of(WeaponCategories.GREATSWORD, WeaponCategories.LONGSWORD, WeaponCategories.TACHI)) {
            registerCategoryPreset(category, preset(category, Styles.TWO_HAND, () -> List.of(Animations.GREATSWORD_AUTO1,
                    Animations.GREATSWORD_AUTO2, Animations.GREATSWORD_DASH, Animations.GREATSWORD_AIR_SLASH)));
        }
        registerCategoryPreset(WeaponCategories.SPEAR, preset(WeaponCategories.SPEAR, Styles.TWO_HAND, () -> List.of(
                Animations.SPEAR_TWOHAND_AUTO1, Animations.SPEAR_TWOHAND_AUTO2, Animations.SPEAR_DASH, Animations.SPEAR_TWOHAND_AIR_SLASH)));
    }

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
        // Entities other than players get a patch only from a factory put into patchFactories,
        // unlike Epic Fight, which patches many vanilla mobs itself.
        Function<Entity, ? extends EntityPatch<?>> factory = PATCH_FACTORIES.get(entity.getType());
        return factory == null ? null : factory.apply(entity);
    }

    public static Map<EntityType<?>, Function<Entity, ? extends EntityPatch<?>>> patchFactories() {
        return PATCH_FACTORIES;
    }

    public static Map<Item, Supplier<? extends CapabilityItem>> itemCapabilities() {
        return ITEM_CAPABILITIES;
    }

    /** A category's weapon capability, built once: its moveset (combo steps, then the dash and air attacks, and the guard). */
    public static Supplier<WeaponCapability> preset(WeaponCategory category, Style style,
            Supplier<List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> combo) {
        Supplier<Moveset> moveset = Suppliers.memoize(() -> {
            Moveset.Builder builder = Moveset.builder().addLivingMotionModifier(LivingMotions.BLOCK, Animations.SWORD_GUARD);
            combo.get().forEach(builder::addComboAttacks);
            return builder.build();
        });
        return Suppliers.memoize(() -> WeaponCapability.builder().category(category).addMoveset(style, moveset).build());
    }

    public static void registerCategoryPreset(WeaponCategory category, Supplier<WeaponCapability> preset) {
        CATEGORY_PRESETS.put(category, preset);
    }

    /** The weapon capability of the category, or null when nobody gives the category one. */
    public static WeaponCapability getCategoryPreset(WeaponCategory category) {
        Supplier<WeaponCapability> preset = CATEGORY_PRESETS.get(category);
        return preset == null ? null : preset.get();
    }

    /** The item's capability: its registered one, the vanilla weapon kind's preset, or bare fists. */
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
        // Only swords and axes get a preset from their item class here; Epic Fight also covers
        // other vanilla kinds, such as tools, shields, bows and tridents.
        if (stack.getItem() instanceof SwordItem) {
            return getCategoryPreset(WeaponCategories.SWORD);
        }
        if (stack.getItem() instanceof AxeItem) {
            return getCategoryPreset(WeaponCategories.AXE);
        }
        return CapabilityItem.EMPTY;
    }
}
