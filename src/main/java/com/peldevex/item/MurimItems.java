/*
 * Declares the mod's items and three creative tabs as deferred registrations under the peldevex
 * namespace. Each static field holds a handle whose supplier builds the item only when the
 * registry event fires, and that happens only after register(IEventBus) has attached the registers
 * to the mod bus. Small helpers register families of items that share properties and build the
 * item id from their arguments. guides(), pendants() and the tabs' displayItems lambdas call get()
 * on the handles only when tab contents are built, by which point every item exists. The tabs are
 * chained with withTabsBefore so they appear as main, then nature, then weapons.
 */
package com.peldevex.item;

import com.peldevex.mob.MurimEntities;
import com.peldevex.world.block.MurimBlocks;
import com.peldevex.world.raven.RavenBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item and creative tab registrations.
 */
public final class MurimItems {

    /**
     * Every ITEMS.register call below runs during static initialisation and reads this field, so
     * it must stay above all of them. If it moved below any registration, that call would hit a
     * null register. The namespace prefixes each id, so "tiger_pelt" becomes
     * peldevex:tiger_pelt.
     */
    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("peldevex");
    /**
     * Creative tabs live in a separate register under the same namespace, so the main tab's id is
     * peldevex:peldevex. The three tab fields near the end of the class register into it, so, like
     * ITEMS, this field must stay above them in static-initialisation order.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "peldevex");

    /**
     * DeferredSpawnEggItem takes the entity handle rather than a resolved EntityType, so this
     * supplier does not depend on MurimEntities having registered anything yet. The two ints are
     * the egg's base and spot colours as 0xRRGGBB. Every egg in this class uses plain properties
     * with no rarity, so each stacks to the vanilla 64.
     */
    public static final DeferredItem<DeferredSpawnEggItem> ARMORED_CRAB_SPAWN_EGG =
        ITEMS.register("armored_crab_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.ARMORED_CRAB, 0x1D5C63, 0xC9B27C,
                new Item.Properties()));

    /**
     * Follows the armored crab pattern: an entity handle, then the base and spot colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CRAB_MAN_SPAWN_EGG =
        ITEMS.register("crab_man_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.CRAB_MAN, 0x087C8B, 0xE7D1A1,
                new Item.Properties()));

    /**
     * Registered as tiger_spawn_egg. The item id is written out here, unlike the soldier eggs,
     * which take their ids from the entity.
     */
    public static final DeferredItem<DeferredSpawnEggItem> TIGER_SPAWN_EGG =
        ITEMS.register("tiger_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.TIGER, 0xE39A35, 0x22273A,
                new Item.Properties()));

    /**
     * Rarity only changes the colour of the name in tooltips and the inventory, yellow for
     * UNCOMMON. It is otherwise a plain Item with no use action of its own.
     */
    public static final DeferredItem<Item> TIGER_PELT = ITEMS.register("tiger_pelt",
        () -> new Item(new Item.Properties().rarity(net.minecraft.world.item.Rarity.UNCOMMON)));

    /**
     * Default properties: common rarity and a stack size of 64.
     */
    public static final DeferredItem<Item> TIGER_CLAW = ITEMS.register("tiger_claw",
        () -> new Item(new Item.Properties()));

    /**
     * Plain Item, identical in behaviour to the pelt and claw.
     */
    public static final DeferredItem<Item> DEMON_HEART = ITEMS.register("demon_heart",
        () -> new Item(new Item.Properties()));

    /**
     * Same as DEMON_HEART except for EPIC rarity, which shows the name in light purple.
     */
    public static final DeferredItem<Item> GOLDEN_DEMON_HEART = ITEMS.register(
        "golden_demon_heart",
        () -> new Item(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));

    /**
     * Vanilla createAttributes adds the tier's damage bonus to the given value. IRON's bonus of 2
     * plus 2 gives a +4 modifier, which with the player's base of 1 shows as 5 attack damage. The
     * speed of -2.4 on the base 4.0 gives 1.6 attacks per second, the same as a vanilla sword.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> BANDIT_DAO =
        ITEMS.register("bandit_dao", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 2, -2.4F))));

    /**
     * The axe variant takes a float damage: 6.0 plus IRON's 2 gives +8, shown as 9 attack damage.
     * A speed of -3.3 leaves 0.7 attacks per second, slower than a vanilla iron axe's 0.9. As an
     * AxeItem it also gets the axe's mining and block-stripping behaviour at iron tier.
     */
    public static final DeferredItem<net.minecraft.world.item.AxeItem> CHIEF_GREAT_AXE =
        ITEMS.register("chief_great_axe", () -> new net.minecraft.world.item.AxeItem(
            net.minecraft.world.item.Tiers.IRON,
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.UNCOMMON).attributes(
                net.minecraft.world.item.AxeItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 6.0F, -3.3F))));

    // ===== Alliance arsenal =====

    public static final DeferredItem<net.minecraft.world.item.SwordItem> ALLIANCE_SPEAR =
        ITEMS.register("alliance_spear", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 2, -2.8F))));

    // ===== Chief's lamellar kit =====
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> CHIEF_BROW_BAND =
        chiefArmour("chief_brow_band", net.minecraft.world.item.ArmorItem.Type.HELMET);
    /**
     * The four chief pieces differ only in id and slot. Material, rarity and durability all come
     * from chiefArmour, so a change meant for one slot cannot be made here without leaving the
     * helper.
     */
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> CHIEF_LAMELLAR_VEST =
        chiefArmour("chief_lamellar_vest", net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> CHIEF_TASSETS =
        chiefArmour("chief_tassets", net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> CHIEF_FUR_BOOTS =
        chiefArmour("chief_fur_boots", net.minecraft.world.item.ArmorItem.Type.BOOTS);

    /**
     * Durability is the slot's vanilla multiplier times the shared factor. A factor of 15, for
     * example, would give a helmet 11 × 15 = 165 and a chestplate 16 × 15 = 240. The material and
     * factor are both read inside the supplier, so MurimArmorMaterials only has to be ready when
     * the item registry fires, not when this class loads.
     */
    private static DeferredItem<net.minecraft.world.item.ArmorItem> chiefArmour(
            String id, net.minecraft.world.item.ArmorItem.Type type) {
        return ITEMS.register(id,
            () -> new net.minecraft.world.item.ArmorItem(
                MurimArmorMaterials.CHIEF_LAMELLAR, type,
                new Item.Properties().rarity(
                    net.minecraft.world.item.Rarity.UNCOMMON)
                    .durability(type.getDurability(MurimArmorMaterials.CHIEF_LAMELLAR_DURABILITY))));
    }

    /**
     * Crab king egg, the last of the crab family: default properties and two colours.
     */
    public static final DeferredItem<DeferredSpawnEggItem> CRAB_KING_SPAWN_EGG =
        ITEMS.register("crab_king_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.CRAB_KING, 0x6E1A20, 0x55361F,
                new Item.Properties()));

    /**
     * The bandit chief egg's spot colour differs from that of the warlord and son-of-the-demon
     * eggs below, which share theirs. Egg colours are not required to be unique.
     */
    public static final DeferredItem<DeferredSpawnEggItem> BANDIT_CHIEF_SPAWN_EGG =
        ITEMS.register("bandit_chief_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.BANDIT_CHIEF,
                0xD07A28, 0x2A1A14, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> BANDIT_WARLORD_SPAWN_EGG =
        ITEMS.register("bandit_warlord_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.BANDIT_WARLORD,
                0x9C1F1A, 0x2E3036, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> SON_OF_THE_DEMON_SPAWN_EGG =
        ITEMS.register("son_of_the_demon_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.SON_OF_THE_DEMON,
                0xE8B53A, 0x2E3036, new Item.Properties()));

    /**
     * The mountain bandit egg is declared here but listed earlier in the tab. Tab order comes only
     * from the accept calls, never from declaration order.
     */
    public static final DeferredItem<DeferredSpawnEggItem> MOUNTAIN_BANDIT_SPAWN_EGG =
        ITEMS.register("mountain_bandit_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.MOUNTAIN_BANDIT, 0x6F6A62, 0xA7302A,
                new Item.Properties()));

    /**
     * DIAMOND adds 3, so 3 + 3 gives +6, shown as 7 damage, at 1.8 attacks per second. The tier
     * also sets diamond durability (1561) and enchantability, unlike the iron weapons around it.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> AZURE_CLOUD_SWORD =
        ITEMS.register("azure_cloud_sword", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.DIAMOND,
            new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)
                .attributes(net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.DIAMOND, 3, -2.2F))));

    /**
     * Same speed as BANDIT_DAO but one more point of damage: 3 + 2 gives +5, shown as 6, which
     * matches a vanilla iron sword.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> SNOW_PLUM_JIAN =
        ITEMS.register("snow_plum_jian", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 3, -2.4F))));

    /**
     * A light blade: 1 + 2 gives +3 (4 shown) at 2.0 attacks per second.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> BISHOU =
        ITEMS.register("bishou", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 1, -2.0F))));

    /**
     * 0 + 2 gives +2 (3 shown) at 2.4 attacks per second, the fastest speed of any weapon in this
     * class.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> FLYING_KNIFE =
        ITEMS.register("flying_knife", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 0, -1.6F))));

    /**
     * Uses exactly the same numbers as BISHOU, but the two are separate calls, so a balance change
     * to one does not carry over to the other.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> IRON_FAN =
        ITEMS.register("iron_fan", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 1, -2.0F))));

    /**
     * 2 + 2 gives +4 (5 shown) at 1.4 attacks per second.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> CHAIN_WHIP =
        ITEMS.register("chain_whip", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 2, -2.6F))));

    /**
     * 0 + 2 gives +2 (3 shown) at 2.0 attacks per second, the same speed as BISHOU with one less
     * damage.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> FLYING_NEEDLES =
        ITEMS.register("flying_needles", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.IRON, new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.IRON, 0, -2.0F))));

    /**
     * ShieldItem takes its durability from the properties. 280 is below the vanilla shield's 336,
     * so this shield breaks after fewer blocked hits.
     */
    public static final DeferredItem<net.minecraft.world.item.ShieldItem> RATTAN_SHIELD =
        ITEMS.register("rattan_shield", () -> new net.minecraft.world.item.ShieldItem(
            new Item.Properties().durability(280)));

    // ===== Currency =====

    public static final DeferredItem<Item> COPPER_CASH = ITEMS.register("copper_cash",
        () -> new Item(new Item.Properties()));

    /**
     * The currency items are plain stackable Items with no conversion logic. Any exchange between
     * cash, strings, taels and yuanbao has to come from code that consumes them.
     */
    public static final DeferredItem<Item> CASH_STRING = ITEMS.register("cash_string",
        () -> new Item(new Item.Properties()));

    /**
     * Silver tael has default rarity, unlike GOLD_YUANBAO, which is declared further down with
     * UNCOMMON.
     */
    public static final DeferredItem<Item> SILVER_TAEL = ITEMS.register("silver_tael",
        () -> new Item(new Item.Properties()));

    // ===== Crossing talismans =====

    public static final DeferredItem<CrossingTalismanItem> NETHER_TALISMAN = ITEMS.register(
        "nether_crossing_talisman",
        () -> new CrossingTalismanItem(new Item.Properties().stacksTo(16)
            .rarity(net.minecraft.world.item.Rarity.EPIC), Level.NETHER));

    /**
     * Each talisman is given the key of one dimension. NETHER and END are the vanilla dimension
     * keys, and stacks are capped at 16, as with ender pearls.
     */
    public static final DeferredItem<CrossingTalismanItem> END_TALISMAN = ITEMS.register(
        "end_crossing_talisman",
        () -> new CrossingTalismanItem(new Item.Properties().stacksTo(16)
            .rarity(net.minecraft.world.item.Rarity.EPIC), Level.END));

    /**
     * This talisman is given Level.OVERWORLD, the vanilla overworld key, not a dimension key of
     * its own.
     */
    public static final DeferredItem<CrossingTalismanItem> MURIM_TALISMAN = ITEMS.register(
        "murim_crossing_talisman",
        () -> new CrossingTalismanItem(new Item.Properties().stacksTo(16)
            .rarity(net.minecraft.world.item.Rarity.EPIC), Level.OVERWORLD));

    // ===== Martial guides, each tied to the place it is found =====

    private static DeferredItem<MartialGuideItem> guide(
            String art, net.minecraft.resources.ResourceLocation id, String place) {
        // The id is the art prefix plus _guide, so guide("long_fist", ...) registers
        // long_fist_guide. The ResourceLocation and the place string go to MartialGuideItem
        // unchanged, and every guide stacks to one with UNCOMMON rarity.
        return ITEMS.register(art + "_guide",
            () -> new MartialGuideItem(
                new Item.Properties().stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.UNCOMMON), id, place));
    }

    /**
     * Several guides share a place string (alliance_outpost, misty_bamboo_temple, alliance_arena,
     * bandit_camp), so a place does not identify a single guide.
     */
    public static final DeferredItem<MartialGuideItem> LONG_FIST_GUIDE =
        guide("long_fist", com.peldevex.martial.MartialArts.LONG_FIST, "alliance_outpost");
    public static final DeferredItem<MartialGuideItem> GOLDEN_BELL_GUIDE =
        guide("golden_bell", com.peldevex.martial.MartialArts.GOLDEN_BELL,
            "misty_bamboo_temple");
    public static final DeferredItem<MartialGuideItem>
        TRAVELLER_STAFF_GUIDE = guide("traveller_staff",
            com.peldevex.martial.MartialArts.TRAVELLER_STAFF, "alliance_outpost");
    public static final DeferredItem<MartialGuideItem>
        CELESTIAL_PEAK_SPEAR_GUIDE = guide("celestial_peak_spear",
            com.peldevex.martial.MartialArts.CELESTIAL_PEAK_SPEAR, "alliance_arena");
    public static final DeferredItem<MartialGuideItem>
        AZURE_CLOUD_SWORD_GUIDE = guide("azure_cloud_sword",
            com.peldevex.martial.MartialArts.AZURE_CLOUD_SWORD, "misty_bamboo_temple");

    public static final DeferredItem<MartialGuideItem>
        MOUNTAIN_SHATTERING_FIST_GUIDE = guide("mountain_shattering_fist",
            com.peldevex.martial.MartialArts.MOUNTAIN_SHATTERING_FIST, "bandit_camp");

    public static final DeferredItem<MartialGuideItem>
        OVERLORD_SPEAR_GUIDE = guide("overlord_spear",
            com.peldevex.martial.MartialArts.OVERLORD_SPEAR, "alliance_arena");

    public static final DeferredItem<MartialGuideItem>
        MAJIN_FIST_GUIDE = guide("majin_fist",
            com.peldevex.martial.MartialArts.MAJIN_FIST, "bandit_camp");

    public static final DeferredItem<MartialGuideItem>
        SEVEN_STARS_SWORD_GUIDE = guide("seven_stars_sword",
            com.peldevex.martial.MartialArts.SEVEN_STARS_SWORD, "star_peak");

    public static final DeferredItem<MartialGuideItem>
        THUNDER_SABER_GUIDE = guide("thunder_saber",
            com.peldevex.martial.MartialArts.THUNDER_SABER, "nowhere");

    public static final DeferredItem<MartialGuideItem>
        RAVEN_ART_GUIDE = guide("raven_art",
            com.peldevex.martial.MartialArts.RAVEN_ART, "raven_tower");

    /**
     * Returns a new immutable list of all eleven guide handles in tab order, which differs from
     * declaration order: RAVEN_ART_GUIDE comes seventh. List.of rejects null, so calling this
     * during static initialisation, before the last guide field is assigned, would throw. The tab
     * lambda calls it only later. A new guide must also be added here, or it will not appear in
     * the main tab.
     */
    public static java.util.List<DeferredItem<MartialGuideItem>>
            guides() {
        return java.util.List.of(LONG_FIST_GUIDE, GOLDEN_BELL_GUIDE, TRAVELLER_STAFF_GUIDE,
            CELESTIAL_PEAK_SPEAR_GUIDE, AZURE_CLOUD_SWORD_GUIDE, MOUNTAIN_SHATTERING_FIST_GUIDE,
            RAVEN_ART_GUIDE, OVERLORD_SPEAR_GUIDE, SEVEN_STARS_SWORD_GUIDE, MAJIN_FIST_GUIDE,
            THUNDER_SABER_GUIDE);
    }

    /**
     * Declared after the guides but shown in the tab next to the other currency items, because the
     * tab follows its own accept order.
     */
    public static final DeferredItem<Item> GOLD_YUANBAO = ITEMS.register("gold_yuanbao",
        () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    // ===== Alliance =====

    public static final DeferredItem<DeferredSpawnEggItem> GOLDEN_DRAGON_SAGE_SPAWN_EGG =
        ITEMS.register("golden_dragon_sage_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.GOLDEN_DRAGON_SAGE,
                0x1F7A58, 0xF0C24A, new Item.Properties()));

    /**
     * The merchant egg's base colour 0x2B5FA8 is the same value soldierEgg hardcodes for every
     * soldier egg.
     */
    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_MERCHANT_SPAWN_EGG =
        ITEMS.register("alliance_merchant_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.ALLIANCE_MERCHANT,
                0x2B5FA8, 0xE9D9A6, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> SCARLET_GUARDIAN_SPAWN_EGG =
        ITEMS.register("scarlet_guardian_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.SCARLET_GUARDIAN,
                0x20191D, 0x86192A, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> CROW_MASTER_SPAWN_EGG =
        ITEMS.register("crow_master_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.CROW_MASTER,
                0x1D1F2A, 0xD9A83F, new Item.Properties()));

    /**
     * Raven master egg, whose colours are close to the crow master's but distinct.
     */
    public static final DeferredItem<DeferredSpawnEggItem> RAVEN_MASTER_SPAWN_EGG =
        ITEMS.register("raven_master_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.RAVEN_MASTER,
                0x141318, 0xF2B33D, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> GOLDEN_BELL_MONK_SPAWN_EGG =
        ITEMS.register("golden_bell_monk_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.GOLDEN_BELL_MONK,
                0xE2861F, 0x6B4226, new Item.Properties()));

    /**
     * soldierEgg builds the item id from the entity handle, so this egg is registered under the
     * entity's id path plus _spawn_egg. Only the spot colour is passed.
     */
    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_SPEAR_GUARD_SPAWN_EGG =
        soldierEgg(MurimEntities.ALLIANCE_SPEAR_GUARD, 0xB4BAC0);

    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_SWORD_DISCIPLE_SPAWN_EGG =
        soldierEgg(MurimEntities.ALLIANCE_SWORD_DISCIPLE, 0xEBE6D8);

    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_ARCHER_SPAWN_EGG =
        soldierEgg(MurimEntities.ALLIANCE_ARCHER, 0xC8A96A);

    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_WARRIOR_MONK_SPAWN_EGG =
        soldierEgg(MurimEntities.ALLIANCE_WARRIOR_MONK, 0xB8862E);

    public static final DeferredItem<DeferredSpawnEggItem> ALLIANCE_SERGEANT_SPAWN_EGG =
        soldierEgg(MurimEntities.ALLIANCE_SERGEANT, 0xE9D9A6);

    // Soldier eggs share the Alliance base colour; the item id follows the entity id.
    private static DeferredItem<DeferredSpawnEggItem> soldierEgg(
            net.neoforged.neoforge.registries.DeferredHolder<
                net.minecraft.world.entity.EntityType<?>,
                net.minecraft.world.entity.EntityType<
                    com.peldevex.mob.AllianceSoldierEntity>> type, int spots) {
        // A DeferredHolder knows its id as soon as it is created, so the id can be read here
        // before the entity registry fires. An entity path of alliance_archer, for example, would
        // give alliance_archer_spawn_egg. If two entity paths produced the same name,
        // DeferredRegister would throw on the duplicate.
        return ITEMS.register(type.getId().getPath() + "_spawn_egg",
            () -> new DeferredSpawnEggItem(type, 0x2B5FA8, spots, new Item.Properties()));
    }

    /**
     * WOOD adds 0, so 3 gives +3 (4 shown) at 1.4 attacks per second. The tier also gives wood's
     * durability of 59.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem> TRAVELLER_STAFF =
        ITEMS.register("traveller_staff", () -> new net.minecraft.world.item.SwordItem(
            net.minecraft.world.item.Tiers.WOOD,
            new Item.Properties().attributes(
                net.minecraft.world.item.SwordItem.createAttributes(
                    net.minecraft.world.item.Tiers.WOOD, 3, -2.6F))));

    /**
     * 3 + 2 gives +5 (6 shown) at 1.2 attacks per second, the same speed as ALLIANCE_SPEAR, with
     * RARE rarity on top.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem>
        CRIMSON_DRAGON_SPEAR = ITEMS.register("crimson_dragon_spear",
            () -> new net.minecraft.world.item.SwordItem(
                net.minecraft.world.item.Tiers.IRON,
                new Item.Properties().rarity(Rarity.RARE).attributes(
                    net.minecraft.world.item.SwordItem.createAttributes(
                        net.minecraft.world.item.Tiers.IRON, 3, -2.8F))));

    /**
     * A manual item bound to one art id. OVERLORD_SPEAR is also passed to OVERLORD_SPEAR_GUIDE, so
     * the scroll and the guide for the same art are separate items with separate ids.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        OVERLORD_SPEAR_SCROLL = ITEMS.register("overlord_spear_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                com.peldevex.martial.MartialArts.OVERLORD_SPEAR));

    /**
     * 4 + 2 gives +6 (7 shown) at 1.1 attacks per second, the slowest of the sword-type weapons
     * here.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem>
        SPEAR_OF_RUIN = ITEMS.register("spear_of_ruin",
            () -> new net.minecraft.world.item.SwordItem(
                net.minecraft.world.item.Tiers.IRON,
                new Item.Properties().rarity(Rarity.EPIC).attributes(
                    net.minecraft.world.item.SwordItem.createAttributes(
                        net.minecraft.world.item.Tiers.IRON, 4, -2.9F))));

    /**
     * This scroll and the halberd below take the same art name, but one is a MartialManualItem and
     * the other a SwordItem.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        CRESCENT_MOON_HALBERD_SCROLL = ITEMS.register("crescent_moon_halberd_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.martial.MartialArts.CRESCENT_MOON_HALBERD));

    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        RAVEN_ART_SCROLL = ITEMS.register("raven_art_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.martial.MartialArts.RAVEN_ART));

    /**
     * 4 + 2 gives +6 (7 shown) at 1.2 attacks per second: SPEAR_OF_RUIN's damage at the spears'
     * speed.
     */
    public static final DeferredItem<net.minecraft.world.item.SwordItem>
        CRESCENT_MOON_HALBERD = ITEMS.register("crescent_moon_halberd",
            () -> new net.minecraft.world.item.SwordItem(
                net.minecraft.world.item.Tiers.IRON,
                new Item.Properties().rarity(Rarity.RARE).attributes(
                    net.minecraft.world.item.SwordItem.createAttributes(
                        net.minecraft.world.item.Tiers.IRON, 4, -2.8F))));

    // ===== The Peak Guard lamellar kit =====
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> PEAK_GUARD_HELM =
        peakGuardArmour("peak_guard_helm", net.minecraft.world.item.ArmorItem.Type.HELMET);
    /**
     * Like the chief kit, the four peak guard pieces differ only in id and slot, and everything
     * else comes from peakGuardArmour.
     */
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> PEAK_GUARD_LAMELLAR =
        peakGuardArmour("peak_guard_lamellar", net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> PEAK_GUARD_TASSETS =
        peakGuardArmour("peak_guard_tassets", net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> PEAK_GUARD_GREAVES =
        peakGuardArmour("peak_guard_greaves", net.minecraft.world.item.ArmorItem.Type.BOOTS);

    /**
     * Same shape as chiefArmour, but with the PEAK_GUARD material, its own durability factor and
     * RARE rarity. The slot multiplier is applied the same way.
     */
    private static DeferredItem<net.minecraft.world.item.ArmorItem> peakGuardArmour(
            String id, net.minecraft.world.item.ArmorItem.Type type) {
        return ITEMS.register(id,
            () -> new net.minecraft.world.item.ArmorItem(MurimArmorMaterials.PEAK_GUARD, type,
                new Item.Properties().rarity(Rarity.RARE).durability(type.getDurability(MurimArmorMaterials.PEAK_GUARD_DURABILITY))));
    }

    // ===== Blood lacquer kit =====
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> BLOOD_LACQUER_MASK =
        bloodLacquer("blood_lacquer_mask", net.minecraft.world.item.ArmorItem.Type.HELMET);
    /**
     * The blood lacquer pieces are registered through bloodLacquer, the third copy of the
     * armour-helper pattern.
     */
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> BLOOD_LACQUER_CUIRASS =
        bloodLacquer("blood_lacquer_cuirass", net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> BLOOD_LACQUER_TASSETS =
        bloodLacquer("blood_lacquer_tassets", net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> BLOOD_LACQUER_GREAVES =
        bloodLacquer("blood_lacquer_greaves", net.minecraft.world.item.ArmorItem.Type.BOOTS);

    /**
     * Uses the BLOOD_LACQUER material and durability factor with UNCOMMON rarity. Both are read
     * lazily inside the supplier.
     */
    private static DeferredItem<net.minecraft.world.item.ArmorItem> bloodLacquer(
            String id, net.minecraft.world.item.ArmorItem.Type type) {
        return ITEMS.register(id,
            () -> new net.minecraft.world.item.ArmorItem(MurimArmorMaterials.BLOOD_LACQUER, type,
                new Item.Properties().rarity(Rarity.UNCOMMON).durability(type.getDurability(MurimArmorMaterials.BLOOD_LACQUER_DURABILITY))));
    }

    /**
     * The peak captain egg reuses the Alliance base colour that the soldier eggs hardcode.
     */
    public static final DeferredItem<DeferredSpawnEggItem> PEAK_CAPTAIN_SPAWN_EGG =
        ITEMS.register("peak_captain_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.PEAK_CAPTAIN,
                0x2B5FA8, 0xE9C46A, new Item.Properties()));

    public static final DeferredItem<DeferredSpawnEggItem> AZURE_SENSEI_SPAWN_EGG =
        ITEMS.register("azure_sensei_spawn_egg",
            () -> new DeferredSpawnEggItem(MurimEntities.AZURE_SENSEI,
                0x2F6FC0, 0xEFEBE4, new Item.Properties()));

    // ===== Sect token =====

    public static final DeferredItem<SectTokenItem> SECT_TOKEN = ITEMS.register(
        "sect_token", () -> new SectTokenItem(new Item.Properties().stacksTo(1)
            .rarity(net.minecraft.world.item.Rarity.UNCOMMON)));

    // ===== Locator pendants, one per structure =====

    private static DeferredItem<LocatorPendantItem> pendant(String structure) {
        // The structure name serves as the id prefix and is also the string given to
        // LocatorPendantItem: pendant("alliance_arena") registers alliance_arena_pendant. Pendants
        // stack to one with EPIC rarity.
        return ITEMS.register(structure + "_pendant",
            () -> new LocatorPendantItem(new Item.Properties().stacksTo(1)
                .rarity(net.minecraft.world.item.Rarity.EPIC), structure));
    }

    public static final DeferredItem<LocatorPendantItem> BAMBOO_TEMPLE_PENDANT =
        pendant("misty_bamboo_temple");
    public static final DeferredItem<LocatorPendantItem> BANDIT_DEN_PENDANT =
        pendant("yellow_river_bandit_den");
    public static final DeferredItem<LocatorPendantItem> ALLIANCE_ARENA_PENDANT =
        pendant("alliance_arena");

    /**
     * A fixed list of the three pendants, read by the main tab. A new pendant must be added here
     * as well, or it will be registered but not shown.
     */
    public static java.util.List<DeferredItem<LocatorPendantItem>> pendants() {
        return java.util.List.of(BAMBOO_TEMPLE_PENDANT, BANDIT_DEN_PENDANT,
            ALLIANCE_ARENA_PENDANT);
    }

    // ===== Martial manuals =====

    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        AZURE_CLOUD_SWORD_MANUAL = ITEMS.register("azure_cloud_sword_manual",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.martial.MartialArts.AZURE_CLOUD_SWORD));

    /**
     * fireResistant() lets the dropped item survive fire and lava. This is the only manual here
     * given that property.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        MAJIN_FIST_SCROLL = ITEMS.register("majin_fist_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant(),
                com.peldevex.martial.MartialArts.MAJIN_FIST));

    /**
     * The id is split over two lines only for length; it registers
     * mountain_shattering_fist_scroll.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        MOUNTAIN_SHATTERING_FIST_SCROLL = ITEMS.register(
            "mountain_shattering_fist_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                com.peldevex.martial.MartialArts.MOUNTAIN_SHATTERING_FIST));

    /**
     * The cheapest-rarity manual here (UNCOMMON), for the same art as LONG_FIST_GUIDE.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        LONG_FIST_SCROLL = ITEMS.register("long_fist_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                com.peldevex.martial.MartialArts.LONG_FIST));

    // ===== Demonic arts =====

    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        SANGUINE_ART_SCROLL = ITEMS.register("sanguine_art_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.martial.MartialArts.SANGUINE_ART));

    /**
     * The demonic scrolls follow the same manual pattern, differing only in rarity and art id.
     */
    public static final DeferredItem<com.peldevex.martial.MartialManualItem>
        DEVOURING_DEMON_SCROLL = ITEMS.register("devouring_demon_scroll",
            () -> new com.peldevex.martial.MartialManualItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC),
                com.peldevex.martial.MartialArts.DEVOURING_DEMON));

    // ===== Cultivation: manuals and pills =====

    public static final DeferredItem<com.peldevex.cultivation.MethodScrollItem>
        AZURE_SKY_BREATHING_SCROLL = ITEMS.register("azure_sky_breathing_scroll",
            () -> new com.peldevex.cultivation.MethodScrollItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.cultivation.CultivationMethod.AZURE_SKY_BREATHING));

    /**
     * Method scrolls take a CultivationMethod constant rather than a martial art id, and go
     * through MethodScrollItem rather than MartialManualItem.
     */
    public static final DeferredItem<com.peldevex.cultivation.MethodScrollItem>
        FROST_LOTUS_HEART_SCROLL = ITEMS.register("frost_lotus_heart_scroll",
            () -> new com.peldevex.cultivation.MethodScrollItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.cultivation.CultivationMethod.FROST_LOTUS_HEART));

    public static final DeferredItem<com.peldevex.cultivation.MethodScrollItem>
        BLAZING_SUN_SCRIPTURE_SCROLL = ITEMS.register("blazing_sun_scripture_scroll",
            () -> new com.peldevex.cultivation.MethodScrollItem(
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                com.peldevex.cultivation.CultivationMethod.BLAZING_SUN_SCRIPTURE));

    /**
     * The two pills differ only in stack cap, rarity and Kind value: this one stacks to 16, the
     * realm-breaking pill to 8.
     */
    public static final DeferredItem<com.peldevex.cultivation.PillItem>
        QI_GATHERING_PILL = ITEMS.register("qi_gathering_pill",
            () -> new com.peldevex.cultivation.PillItem(
                new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON),
                com.peldevex.cultivation.PillItem.Kind.QI_GATHERING));

    public static final DeferredItem<com.peldevex.cultivation.PillItem>
        REALM_BREAKING_PILL = ITEMS.register("realm_breaking_pill",
            () -> new com.peldevex.cultivation.PillItem(
                new Item.Properties().stacksTo(8).rarity(Rarity.RARE),
                com.peldevex.cultivation.PillItem.Kind.REALM_BREAKING));

    // Main tab: creature eggs, gear, currency, manuals and pills.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PELDEVEX_TAB =
        TABS.register("peldevex",
            () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.peldevex"))
                .icon(() -> new ItemStack(ARMORED_CRAB_SPAWN_EGG.get()))
                .displayItems((params, output) -> {
                    // The order of accept calls is the order shown in the tab. This lambda runs
                    // when tab contents are built, after all registries are filled, so every get()
                    // here resolves. Vanilla's display builder throws if the same item is added to
                    // one tab twice, so each item may appear only once across these calls and
                    // loops.
                    output.accept(ARMORED_CRAB_SPAWN_EGG.get());
                    output.accept(CRAB_MAN_SPAWN_EGG.get());
                    output.accept(TIGER_SPAWN_EGG.get());
                    output.accept(TIGER_PELT.get());
                    output.accept(TIGER_CLAW.get());
                    output.accept(MOUNTAIN_BANDIT_SPAWN_EGG.get());
                    output.accept(BANDIT_DAO.get());
                    output.accept(BANDIT_CHIEF_SPAWN_EGG.get());
                    output.accept(BANDIT_WARLORD_SPAWN_EGG.get());
                    output.accept(SON_OF_THE_DEMON_SPAWN_EGG.get());
                    output.accept(CRAB_KING_SPAWN_EGG.get());
                    output.accept(CHIEF_GREAT_AXE.get());
                    output.accept(ALLIANCE_SPEAR.get());
                    output.accept(SNOW_PLUM_JIAN.get());
                    output.accept(BISHOU.get());
                    output.accept(FLYING_KNIFE.get());
                    output.accept(RATTAN_SHIELD.get());
                    output.accept(IRON_FAN.get());
                    // The perch item comes from RavenBlocks' own register, so this tab is not
                    // limited to entries from ITEMS.
                    output.accept(RavenBlocks.RAVEN_PERCH_ITEM.get());
                    output.accept(CHAIN_WHIP.get());
                    output.accept(FLYING_NEEDLES.get());
                    output.accept(AZURE_SENSEI_SPAWN_EGG.get());
                    output.accept(AZURE_CLOUD_SWORD.get());
                    output.accept(ALLIANCE_MERCHANT_SPAWN_EGG.get());
                    output.accept(GOLDEN_BELL_MONK_SPAWN_EGG.get());
                    output.accept(CROW_MASTER_SPAWN_EGG.get());
                    output.accept(RAVEN_MASTER_SPAWN_EGG.get());
                    output.accept(SCARLET_GUARDIAN_SPAWN_EGG.get());
                    output.accept(GOLDEN_DRAGON_SAGE_SPAWN_EGG.get());
                    output.accept(NETHER_TALISMAN.get());
                    output.accept(END_TALISMAN.get());
                    output.accept(MURIM_TALISMAN.get());
                    // Adds the guides in guides() order, not declaration order.
                    for (DeferredItem<MartialGuideItem> g : guides()) {
                        output.accept(g.get());
                    }
                    // The five soldier eggs come together here, after the guides, even though they
                    // were declared much later.
                    output.accept(ALLIANCE_SPEAR_GUARD_SPAWN_EGG.get());
                    output.accept(ALLIANCE_SWORD_DISCIPLE_SPAWN_EGG.get());
                    output.accept(ALLIANCE_ARCHER_SPAWN_EGG.get());
                    output.accept(ALLIANCE_WARRIOR_MONK_SPAWN_EGG.get());
                    output.accept(ALLIANCE_SERGEANT_SPAWN_EGG.get());
                    output.accept(COPPER_CASH.get());
                    output.accept(CASH_STRING.get());
                    output.accept(SILVER_TAEL.get());
                    output.accept(GOLD_YUANBAO.get());
                    output.accept(CHIEF_BROW_BAND.get());
                    output.accept(CHIEF_LAMELLAR_VEST.get());
                    output.accept(CHIEF_TASSETS.get());
                    output.accept(CHIEF_FUR_BOOTS.get());
                    output.accept(PEAK_CAPTAIN_SPAWN_EGG.get());
                    output.accept(CRIMSON_DRAGON_SPEAR.get());
                    output.accept(SPEAR_OF_RUIN.get());
                    output.accept(OVERLORD_SPEAR_SCROLL.get());
                    output.accept(CRESCENT_MOON_HALBERD.get());
                    output.accept(CRESCENT_MOON_HALBERD_SCROLL.get());
                    output.accept(RAVEN_ART_SCROLL.get());
                    output.accept(PEAK_GUARD_HELM.get());
                    output.accept(PEAK_GUARD_LAMELLAR.get());
                    output.accept(PEAK_GUARD_TASSETS.get());
                    output.accept(PEAK_GUARD_GREAVES.get());
                    output.accept(BLOOD_LACQUER_MASK.get());
                    output.accept(BLOOD_LACQUER_CUIRASS.get());
                    output.accept(BLOOD_LACQUER_TASSETS.get());
                    output.accept(BLOOD_LACQUER_GREAVES.get());
                    // Entries from MurimBlocks.buildingOrder() come in that method's own order,
                    // between the armour kits and the sect token.
                    MurimBlocks.buildingOrder().forEach(b -> output.accept(b.get()));
                    output.accept(SECT_TOKEN.get());
                    // Pendants are added in pendants() order: temple, bandit den, arena.
                    pendants().forEach(p -> output.accept(p.get()));
                    output.accept(AZURE_CLOUD_SWORD_MANUAL.get());
                    output.accept(LONG_FIST_SCROLL.get());
                    output.accept(MOUNTAIN_SHATTERING_FIST_SCROLL.get());
                    output.accept(MAJIN_FIST_SCROLL.get());
                    output.accept(SANGUINE_ART_SCROLL.get());
                    output.accept(DEVOURING_DEMON_SCROLL.get());
                    output.accept(AZURE_SKY_BREATHING_SCROLL.get());
                    output.accept(FROST_LOTUS_HEART_SCROLL.get());
                    output.accept(BLAZING_SUN_SCRIPTURE_SCROLL.get());
                    output.accept(QI_GATHERING_PILL.get());
                    output.accept(REALM_BREAKING_PILL.get());
                    // Alchemy entries come from another class's list and are appended last.
                    com.peldevex.alchemy.AlchemyItems.creativeItems()
                        .forEach(i -> output.accept(i.get()));
                }).build());

    // Second page: blocks and flora.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> NATURE_TAB =
        TABS.register("peldevex_nature",
            () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.peldevex_nature"))
                .icon(() -> new ItemStack(MurimBlocks.PEACH.sapling().get()))
                .withTabsBefore(PELDEVEX_TAB.getKey())
                .displayItems((params, output) -> {
                    // The nature tab shows only what MurimBlocks.creativeOrder() and
                    // MurimFlora.creativeItems() return, in that order. Its withTabsBefore key
                    // places it right after the main tab.
                    MurimBlocks.creativeOrder().forEach(b -> output.accept(b.get()));
                    com.peldevex.world.plant.MurimFlora.creativeItems()
                        .forEach(i -> output.accept(i.get()));
                }).build());

    // Third page: weapons, filled by WeaponsTab.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> WEAPONS_TAB =
        TABS.register("peldevex_weapons",
            () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.peldevex_weapons"))
                .icon(() -> new ItemStack(ALLIANCE_SPEAR.get()))
                .withTabsBefore(NATURE_TAB.getKey())
                .displayItems(WeaponsTab::fill)
                .build());

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private MurimItems() {}

    /**
     * Attaches each deferred register to the mod event bus. It must run during mod construction,
     * before the registry events fire; otherwise none of the suppliers above are ever called and
     * every get() fails. NeoForge refuses to attach the same DeferredRegister twice, so this must
     * run exactly once.
     */
    public static void register(IEventBus modBus) {
        // MurimArmorMaterials' register is attached here too, so the materials read by the three
        // armour helpers are registered by the same call.
        MurimArmorMaterials.MATERIALS.register(modBus);
        ITEMS.register(modBus);
        // Tabs are attached last, and their suppliers only build the tab objects. The displayItems
        // lambdas inside them run later still.
        TABS.register(modBus);
    }
}
