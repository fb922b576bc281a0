/*
 * Declares the mod's alchemy content (the furnace block with its item, block entity type and menu
 * type, the recipe books and scrolls, five pill items, one item per elixir and pill residue) on
 * four deferred registers under the "peldevex" namespace. The static fields only hold suppliers;
 * nothing is built until register hooks the registers onto the mod bus and the registry events run
 * them. Suppliers that call FURNACE.get() depend on the block registry having been filled first.
 * creativeItems then hands out the registered items in a fixed display order.
 */
package com.peldevex.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry of the alchemy pieces: the furnace block, its item, block entity and menu,
 * the recipe books and scrolls, the pills, the elixirs and pill residue. Effects,
 * chances, and the recipe book itself live in {@link AlchemyRecipes}.
 */
public final class AlchemyItems {

    private AlchemyItems() {}

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("peldevex");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("peldevex");

    /**
     * Hardness 3.5 and blast resistance 6.0. Light follows the block state: 13 while LIT is true,
     * 0 otherwise. noOcclusion keeps neighbouring faces drawn, so the furnace need not be a full
     * opaque cube.
     */
    public static final DeferredBlock<PillFurnaceBlock> FURNACE = BLOCKS.register("alchemy_furnace", () ->
            new PillFurnaceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.5f, 6.0f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .lightLevel(s -> Boolean.TRUE.equals(s.getValue(PillFurnaceBlock.LIT)) ? 13 : 0)));

    public static final DeferredItem<BlockItem> FURNACE_ITEM =
            ITEMS.register("alchemy_furnace",
                    () -> new BlockItem(FURNACE.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "peldevex");
    /**
     * The block entity type is bound to the single FURNACE block, so FURNACE.get() must already
     * resolve when this supplier runs. The null argument is the data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PillFurnaceBlockEntity>>
            FURNACE_ENTITY = BLOCK_ENTITIES.register("alchemy_furnace",
            () -> BlockEntityType.Builder.of(PillFurnaceBlockEntity::new, FURNACE.get()).build(null));

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "peldevex");
    /**
     * IMenuTypeExtension.create produces a menu type whose factory also receives the extra buffer
     * the server sends when opening, which PillFurnaceMenu::new consumes.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PillFurnaceMenu>> FURNACE_MENU =
            MENUS.register("alchemy_furnace", () -> IMenuTypeExtension.create(PillFurnaceMenu::new));

    /**
     * Both books take their recipe id list from AlchemyRecipes filtered by source, and pass false
     * as the flag that the single-recipe scrolls set to true.
     */
    public static final DeferredItem<Item> MANUAL = ITEMS.register("alchemy_manual", () ->
            new AlchemyBookItem(AlchemyRecipes.from(AlchemyRecipes.Source.MANUAL),
                    false, new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> TREATISE = ITEMS.register("elixir_treatise", () ->
            new AlchemyBookItem(AlchemyRecipes.from(AlchemyRecipes.Source.TREATISE),
                    false, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    public static final DeferredItem<Item> RECIPE_SCROLL = ITEMS.register("recipe_scroll", () ->
            new RecipeScrollItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /** The martial elixir formula as a single-recipe scroll. */
    public static final DeferredItem<Item> MARTIAL_ELIXIR_SCROLL = ITEMS.register("martial_elixir_recipe", () ->
            new AlchemyBookItem(java.util.List.of("martial_elixir"),
                    true, new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));

    /** The soul soothing pill formula as a single-recipe scroll. */
    public static final DeferredItem<Item> SOUL_SOOTHING_SCROLL = ITEMS.register("soul_soothing_pill_recipe", () ->
            new AlchemyBookItem(java.util.List.of("soul_soothing_pill"),
                    true, new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Every pill goes through pill(), so all five share a stack size of 16 and differ only in kind
     * and rarity.
     */
    public static final DeferredItem<Item> HEALING_DECOCTION = pill("healing_decoction", AlchemyPillItem.Kind.HEALING_DECOCTION, Rarity.COMMON);
    public static final DeferredItem<Item> QI_DECOCTION = pill("qi_decoction", AlchemyPillItem.Kind.QI_DECOCTION, Rarity.COMMON);
    public static final DeferredItem<Item> PURIFYING_BREW = pill("purifying_brew", AlchemyPillItem.Kind.PURIFYING_BREW, Rarity.UNCOMMON);
    public static final DeferredItem<Item> MARTIAL_ELIXIR = pill("martial_elixir", AlchemyPillItem.Kind.MARTIAL_ELIXIR, Rarity.RARE);
    public static final DeferredItem<Item> SOUL_SOOTHING_PILL = pill("soul_soothing_pill", AlchemyPillItem.Kind.SOUL_SOOTHING_PILL, Rarity.EPIC);
    public static final DeferredItem<Item> PILL_RESIDUE = ITEMS.register("pill_residue",
            () -> new Item(new Item.Properties()));

    /** One consumable per entry of {@link AlchemyElixirs#ALL}, keyed by its id; each
     *  stacks to 16 and carries the rarity its elixir declares. */
    public static final java.util.Map<String, DeferredItem<Item>> ELIXIRS = elixirs();

    /**
     * A LinkedHashMap keeps the order of AlchemyElixirs.ALL, which creativeItems relies on. Two
     * elixirs with the same id would collide at ITEMS.register, which rejects a repeated name.
     * This runs during static initialisation after the pill fields, so those names are already
     * taken.
     */
    private static java.util.Map<String, DeferredItem<Item>> elixirs() {
        java.util.Map<String, DeferredItem<Item>> map = new java.util.LinkedHashMap<>();
        for (AlchemyElixirs.Elixir e : AlchemyElixirs.ALL) {
            // The lambda captures the elixir e, so each ElixirItem is built later with its own
            // definition and rarity.
            map.put(e.id(), ITEMS.register(e.id(), () ->
                    new ElixirItem(e, new Item.Properties().stacksTo(16).rarity(e.rarity()))));
        }
        return map;
    }

    private static DeferredItem<Item> pill(String name, AlchemyPillItem.Kind kind, Rarity rarity) {
        return ITEMS.register(name, () ->
                new AlchemyPillItem(kind, new Item.Properties().stacksTo(16).rarity(rarity)));
    }

    /**
     * Must run during mod construction, before the registry events fire. A register that is never
     * attached leaves its holders unresolved, and any get() on them fails.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }

    /**
     * Returns a new list on each call, in this order: furnace, two books, two scrolls, recipe
     * scroll, the five pills, all elixirs in ALL order, and residue last. For example, with three
     * elixirs the list holds 11 + 3 + 1 = 15 suppliers.
     */
    public static List<Supplier<? extends Item>> creativeItems() {
        List<Supplier<? extends Item>> list = new ArrayList<>(List.of(
                FURNACE_ITEM, MANUAL, TREATISE, MARTIAL_ELIXIR_SCROLL, SOUL_SOOTHING_SCROLL,
                RECIPE_SCROLL, HEALING_DECOCTION, QI_DECOCTION, PURIFYING_BREW, MARTIAL_ELIXIR,
                SOUL_SOOTHING_PILL));
        list.addAll(ELIXIRS.values());
        list.add(PILL_RESIDUE);
        return list;
    }
}
