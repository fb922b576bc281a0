/*
 * Keeps client-side identity sets of loaded entities of three kinds. The join handler fills the
 * sets, and the leave and logout handlers empty them, so of() can list these entities without
 * searching a level. BY_KIND gets one set per entry of KINDS in the static block, and clearing
 * keeps those keys. An entity matching several kinds goes into each matching set.
 */
package com.peldevex.client;

import com.peldevex.bloodsect.ninja.BloodNinja;
import com.peldevex.martial.BloodCrystalEntity;
import com.peldevex.mob.majin.CruelSunEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client-side index of loaded entities of a few kinds, kept up to date from join and leave
 * events so lookups need no level search.
 */
@EventBusSubscriber(modid = "peldevex", value = Dist.CLIENT)
public final class ClientEntityIndex {
    private static final List<Class<? extends Entity>> KINDS = List.of(BloodCrystalEntity.class, BloodNinja.class,
            CruelSunEntity.class);
    /**
     * Keys are compared by identity, so of() finds a set only for exactly these class objects.
     * Passing a subclass or superclass returns the empty list.
     */
    private static final Map<Class<? extends Entity>, Set<Entity>> BY_KIND = new IdentityHashMap<>();

    static {
        for (Class<? extends Entity> kind : KINDS) {
            BY_KIND.put(kind, Collections.newSetFromMap(new IdentityHashMap<>()));
        }
    }

    private ClientEntityIndex() {}

    /** The indexed entities of the given kind that are not removed; empty for kinds not indexed. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> List<T> of(Class<T> kind) {
        Set<Entity> set = BY_KIND.get(kind);
        if (set != null && !set.isEmpty()) {
            List<T> out = new ArrayList<>(set.size());
            for (Entity entity : set) {
                // Removed entities are skipped here but stay in the set; only onLeave and
                // onLoggingOut take members out.
                if (!entity.isRemoved()) {
                    out.add((T) entity);
                }
            }
            return out;
        }
        // The empty case returns an immutable list, while the non-empty case returns a new mutable
        // ArrayList, so callers should not rely on adding to the result.
        return List.of();
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        for (Class<? extends Entity> kind : KINDS) {
            if (kind.isInstance(event.getEntity())) {
                BY_KIND.get(kind).add(event.getEntity());
            }
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        for (Class<? extends Entity> kind : KINDS) {
            // Removes the entity from every set without an instance check, since removing an
            // absent entity changes nothing.
            BY_KIND.get(kind).remove(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        for (Set<Entity> set : BY_KIND.values()) {
            set.clear();
        }
    }
}
