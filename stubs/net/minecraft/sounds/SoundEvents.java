// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under minecraft:<lower_snake_name>.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * This stub registers only the sounds listed here, a small part of Minecraft's list, so any other
 * vanilla sound is absent from the registry and has no constant. The Holder.Reference constants
 * stay as holders, as they are in Minecraft, and the rest stay plain SoundEvent values.
 */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_MOOD = registerForHolder("ambient_soul_sand_valley_mood");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("armor_equip_iron");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("armor_equip_leather");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic_explode");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASEDRUM = registerForHolder("note_block_basedrum");
    public static final Holder.Reference<SoundEvent> RAID_HORN = registerForHolder("raid_horn");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("soul_escape");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_1 = registerForHolder("trident_riptide_1");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_2 = registerForHolder("trident_riptide_2");
    public static final Holder.Reference<SoundEvent> TRIDENT_RIPTIDE_3 = registerForHolder("trident_riptide_3");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident_throw");
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = registerForHolder("trident_thunder");

    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst_cluster_break");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst_cluster_place");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_PLACE = register("anvil_place");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BELL_BLOCK = register("bell_block");
    public static final SoundEvent BELL_RESONATE = register("bell_resonate");
    public static final SoundEvent BLAZE_AMBIENT = register("blaze_ambient");
    public static final SoundEvent BLAZE_BURN = register("blaze_burn");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BOOK_PAGE_TURN = register("book_page_turn");
    public static final SoundEvent BOOK_PUT = register("book_put");
    public static final SoundEvent BREEZE_INHALE = register("breeze_inhale");
    public static final SoundEvent BREWING_STAND_BREW = register("brewing_stand_brew");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_AMBIENT = register("bubble_column_upwards_ambient");
    public static final SoundEvent BUCKET_EMPTY = register("bucket_empty");
    public static final SoundEvent BUCKET_FILL = register("bucket_fill");
    public static final SoundEvent CROP_PLANTED = register("crop_planted");
    public static final SoundEvent DEEPSLATE_BREAK = register("deepslate_break");
    public static final SoundEvent DEEPSLATE_PLACE = register("deepslate_place");
    public static final SoundEvent ELDER_GUARDIAN_AMBIENT = register("elder_guardian_ambient");
    public static final SoundEvent ELDER_GUARDIAN_AMBIENT_LAND = register("elder_guardian_ambient_land");
    public static final SoundEvent ELYTRA_FLYING = register("elytra_flying");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender_dragon_flap");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent ENDER_DRAGON_SHOOT = register("ender_dragon_shoot");
    public static final SoundEvent EVOKER_FANGS_ATTACK = register("evoker_fangs_attack");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("firework_rocket_blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("firework_rocket_launch");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent FISHING_BOBBER_THROW = register("fishing_bobber_throw");
    public static final SoundEvent GENERIC_BIG_FALL = register("generic_big_fall");
    public static final SoundEvent GENERIC_DRINK = register("generic_drink");
    public static final SoundEvent GENERIC_EAT = register("generic_eat");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent HONEY_BLOCK_BREAK = register("honey_block_break");
    public static final SoundEvent ITEM_BREAK = register("item_break");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent PARROT_AMBIENT = register("parrot_ambient");
    public static final SoundEvent PARROT_FLY = register("parrot_fly");
    public static final SoundEvent PARROT_HURT = register("parrot_hurt");
    public static final SoundEvent PHANTOM_FLAP = register("phantom_flap");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("player_attack_knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_BIG_FALL = register("player_big_fall");
    public static final SoundEvent PLAYER_BREATH = register("player_breath");
    public static final SoundEvent PLAYER_DEATH = register("player_death");
    public static final SoundEvent PLAYER_HURT = register("player_hurt");
    public static final SoundEvent PLAYER_HURT_SWEET_BERRY_BUSH = register("player_hurt_sweet_berry_bush");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent PLAYER_SPLASH = register("player_splash");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = register("player_splash_high_speed");
    public static final SoundEvent POINTED_DRIPSTONE_DRIP_LAVA = register("pointed_dripstone_drip_lava");
    public static final SoundEvent PORTAL_TRAVEL = register("portal_travel");
    public static final SoundEvent RAVAGER_ATTACK = register("ravager_attack");
    public static final SoundEvent RAVAGER_DEATH = register("ravager_death");
    public static final SoundEvent RAVAGER_HURT = register("ravager_hurt");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RAVAGER_STEP = register("ravager_step");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted_dirt_break");
    public static final SoundEvent SHIELD_BLOCK = register("shield_block");
    public static final SoundEvent SILVERFISH_AMBIENT = register("silverfish_ambient");
    public static final SoundEvent SKELETON_SHOOT = register("skeleton_shoot");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final SoundEvent SLIME_SQUISH_SMALL = register("slime_squish_small");
    public static final SoundEvent STONE_BREAK = register("stone_break");
    public static final SoundEvent STONE_PLACE = register("stone_place");
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("sweet_berry_bush_pick_berries");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final SoundEvent TURTLE_AMBIENT_LAND = register("turtle_ambient_land");
    public static final SoundEvent TURTLE_DEATH = register("turtle_death");
    public static final SoundEvent TURTLE_EGG_CRACK = register("turtle_egg_crack");
    public static final SoundEvent TURTLE_HURT = register("turtle_hurt");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui_button_click");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent VILLAGER_NO = register("villager_no");
    public static final SoundEvent VILLAGER_YES = register("villager_yes");
    public static final SoundEvent VINDICATOR_AMBIENT = register("vindicator_ambient");
    public static final SoundEvent VINDICATOR_DEATH = register("vindicator_death");
    public static final SoundEvent VINDICATOR_HURT = register("vindicator_hurt");
    public static final SoundEvent WARDEN_AMBIENT = register("warden_ambient");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("warden_attack_impact");
    public static final SoundEvent WARDEN_DEATH = register("warden_death");
    public static final SoundEvent WARDEN_DIG = register("warden_dig");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");
    public static final SoundEvent WEATHER_RAIN_ABOVE = register("weather_rain_above");
    public static final SoundEvent WITHER_AMBIENT = register("wither_ambient");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOOD_HIT = register("wood_hit");
    public static final SoundEvent WOOL_STEP = register("wool_step");
    public static final SoundEvent ZOMBIE_BREAK_WOODEN_DOOR = register("zombie_break_wooden_door");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        // Each sound is registered under its constant's name in lower case, for example
        // minecraft:amethyst_block_break. Minecraft uses dotted ids such as
        // block.amethyst_block.break and entity.player.hurt, so a sound id from a real resource or
        // data file will not match any entry registered here.
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        // Holder sounds get the same lower-case id, such as minecraft:trident_throw. Minecraft's
        // dotted id for it is item.trident.throw.
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }
}
