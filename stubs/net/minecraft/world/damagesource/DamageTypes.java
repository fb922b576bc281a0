// Stand-in for Minecraft's DamageTypes: resource keys of the vanilla damage types, with their definitions.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    /** The vanilla damage types by key, so a level's damage type registry can be filled with them. */
    Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    ResourceKey<DamageType> IN_FIRE = create("in_fire", "inFire", 0.1F);
    ResourceKey<DamageType> ON_FIRE = create("on_fire", "onFire", 0.0F);
    ResourceKey<DamageType> LAVA = create("lava", "lava", 0.1F);
    ResourceKey<DamageType> IN_WALL = create("in_wall", "inWall", 0.0F);
    ResourceKey<DamageType> DROWN = create("drown", "drown", 0.0F);
    ResourceKey<DamageType> STARVE = create("starve", "starve", 0.0F);
    ResourceKey<DamageType> FALL = create("fall", "fall", 0.0F);
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = create("out_of_world", "outOfWorld", 0.0F);
    ResourceKey<DamageType> GENERIC = create("generic", "generic", 0.0F);
    ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill", 0.0F);
    ResourceKey<DamageType> MAGIC = create("magic", "magic", 0.0F);
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic", "indirectMagic", 0.0F);
    ResourceKey<DamageType> WITHER = create("wither", "wither", 0.0F);
    ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt", "lightningBolt", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack", "mob", 0.1F);
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = create("mob_attack_no_aggro", "mob", 0.1F);
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player", 0.1F);
    ResourceKey<DamageType> ARROW = create("arrow", "arrow", 0.1F);
    ResourceKey<DamageType> THROWN = create("thrown", "thrown", 0.1F);
    ResourceKey<DamageType> MOB_PROJECTILE = create("mob_projectile", "mob", 0.1F);
    ResourceKey<DamageType> THORNS = create("thorns", "thorns", 0.1F);
    /**
     * Made through the two-argument DamageType constructor, so this and PLAYER_EXPLOSION scale
     * with difficulty only when a living non-player causes them; vanilla defines both with
     * DamageScaling.ALWAYS.
     */
    ResourceKey<DamageType> EXPLOSION = create("explosion", "explosion", 0.1F);
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion", "explosion.player", 0.1F);

    /** Vanilla's damage_type tags that the mod reads, with their members among the types above. */
    Map<TagKey<DamageType>, List<ResourceKey<DamageType>>> VANILLA_TAGS = Map.of(
            DamageTypeTags.BYPASSES_INVULNERABILITY, List.of(FELL_OUT_OF_WORLD, GENERIC_KILL),
            DamageTypeTags.IS_EXPLOSION, List.of(EXPLOSION, PLAYER_EXPLOSION),
            DamageTypeTags.IS_FALL, List.of(FALL),
            DamageTypeTags.IS_FIRE, List.of(IN_FIRE, ON_FIRE, LAVA),
            DamageTypeTags.IS_PROJECTILE, List.of(ARROW, THROWN, MOB_PROJECTILE));

    private static ResourceKey<DamageType> create(String path, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }
}
