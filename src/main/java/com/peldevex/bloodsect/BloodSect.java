/*
 * Adds the Blood Sect's content (a sword, a particle type and two monster entity types) through
 * three deferred registers in the "peldevex" namespace. Nothing exists until register is called
 * with the mod event bus. That call attaches each register and adds two listeners: one supplies
 * the entities' attributes, the other puts the sword in a creative tab. The holders in the static
 * fields give their values only after registration has run, so the listeners read them through get
 * at event time, not when the class loads.
 */
package com.peldevex.bloodsect;

import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.bloodsect.ninja.BloodSoldier;
import com.peldevex.item.MurimItems;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Blood Sect's content: the blood dao, the droplet particle, and the ninja and soldier. */
public final class BloodSect {
    /**
     * These registers hold entries only; the entries are created when the game's registration for
     * their registry runs.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("peldevex");
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "peldevex");
    private static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "peldevex");

    /** The sect's curved blade: an iron-tier sword. */
    public static final DeferredItem<SwordItem> BLOOD_DAO = ITEMS.register("blood_dao",
            () -> new SwordItem(Tiers.IRON, new Item.Properties()
                    .attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));

    /**
     * The false argument leaves the droplet under the client's usual particle limiting.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD_DROPLET =
            PARTICLES.register("blood_droplet", () -> new SimpleParticleType(false));

    /** Humanoid-sized, like the player. */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodNinja>> BLOOD_NINJA = TYPES.register(
            "blood_ninja",
            () -> EntityType.Builder.of(BloodNinja::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(8)
                    .build("peldevex:blood_ninja"));

    /**
     * Same size and tracking range as the ninja; only the entity class differs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BloodSoldier>> BLOOD_SOLDIER = TYPES.register(
            "blood_soldier",
            () -> EntityType.Builder.of(BloodSoldier::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(8)
                    .build("peldevex:blood_soldier"));

    private BloodSect() {
    }

    /** Must be given the mod event bus. */
    public static void register(IEventBus modBus) {
        // All three registers must be attached here, or none of the holders above ever resolves.
        ITEMS.register(modBus);
        PARTICLES.register(modBus);
        TYPES.register(modBus);
        // Every living entity type needs an attribute set put here, and each of the two types
        // builds its own from its class.
        modBus.addListener((EntityAttributeCreationEvent event) -> {
            event.put(BLOOD_NINJA.get(), BloodNinja.createAttributes().build());
            event.put(BLOOD_SOLDIER.get(), BloodSoldier.createAttributes().build());
        });
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // The listener runs once for every tab being filled, so the key check keeps the blade
            // out of all tabs but the weapons tab.
            if (event.getTabKey().equals(MurimItems.WEAPONS_TAB.getKey())) event.accept(BLOOD_DAO.get());
        });
    }
}
