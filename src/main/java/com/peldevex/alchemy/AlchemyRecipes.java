/*
 * A fixed catalog of alchemy recipes held in the immutable list ALL, with lookups by position, by
 * id, by learning source and by the herbs placed so far. Ingredient ids are kept as strings and
 * turned into registry items only when asked for, so the list itself touches no registry.
 * startingWith narrows the recipes to those whose ordered herb list begins with the given items,
 * and made picks from that narrowed set the one whose length matches exactly. isIngredient builds
 * a set of ingredient ids on its first call and reuses it after that.
 */
package com.peldevex.alchemy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The alchemy recipes, looked up by index, by id or by the herbs placed so
 * far. Each recipe lists its herbs in order with their roles, a heat band for
 * each of its three phases, its qi cost per tick and where it is learned.
 */
public final class AlchemyRecipes {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private AlchemyRecipes() {}

    /** The part an ingredient plays in a recipe. */
    public enum Role { PRINCIPAL, ASSISTANT, HARMONIZER }

    /** Where a recipe is learned. */
    public enum Source { MANUAL, TREATISE, SCROLL }

    /**
     * One ingredient: the item id (bare ids belong to the peldevex
     * namespace) and its role.
     */
    public record Ingredient(String item, Role role) {
        public ResourceLocation id() {
            // Ids with a colon are taken whole, so vanilla herbs are written as "minecraft:sugar".
            // Any other id gets the peldevex namespace, so "lotus_seed_pod" becomes
            // peldevex:lotus_seed_pod.
            return item.contains(":") ? ResourceLocation.parse(item)
                    : ResourceLocation.fromNamespaceAndPath("peldevex", item);
        }

        /**
         * The item is looked up in the registry on every call and nothing is cached, so it
         * reflects whatever is registered under id() at that moment.
         */
        public Item get() {
            return BuiltInRegistries.ITEM.get(id());
        }
    }

    /**
     * One phase's heat target: the inclusive range and a hold value.
     */
    public record Band(int low, int high, int hold) {
        /**
         * Both ends are inclusive: for the extract band 600–700 of qi_gathering_pill, 600 and 700
         * hold and 701 does not. The hold value plays no part in this check.
         */
        public boolean holds(int heat) {
            return heat >= low && heat <= high;
        }
    }

    /** One recipe. */
    public record Recipe(
            int index, String id, String result, int count,
            List<Ingredient> herbs,
            Band extract, Band stabilize, Band refine,
            double qiPerTick, Source source) {

        /**
         * Unlike Ingredient.id, the result path is always placed in the peldevex namespace, even
         * if it contains a colon.
         */
        public Item resultItem() {
            return BuiltInRegistries.ITEM.get(
                    ResourceLocation.fromNamespaceAndPath("peldevex", result));
        }

        /** The band for a phase: 1 extract, 2 stabilize, anything else refine. */
        public Band band(int phase) {
            // Phase 3, 0, negative numbers and anything else above 2 all fall through to the
            // refine band.
            return phase == 1 ? extract : phase == 2 ? stabilize : refine;
        }

        public String nameKey() {
            // For qi_gathering_pill this gives "alchemy.peldevex.recipe.qi_gathering_pill".
            return "alchemy.peldevex.recipe." + id;
        }

        public boolean inManual() {
            return source == Source.MANUAL;
        }
    }

    // ── The list. Order matches each recipe's index, which byIndex relies on. ──

    private static Ingredient p(String item) { return new Ingredient(item, Role.PRINCIPAL); }
    private static Ingredient a(String item) { return new Ingredient(item, Role.ASSISTANT); }
    private static Ingredient h(String item) { return new Ingredient(item, Role.HARMONIZER); }
    private static Band band(int low, int high, int hold) { return new Band(low, high, hold); }

    private static final Source M = Source.MANUAL, T = Source.TREATISE, S = Source.SCROLL;

    /**
     * Each entry's index must equal its position in the list, because byIndex reads by position
     * and ignores the stored field. The list is immutable, so a new recipe has to be added here
     * with the next free index, which is currently 31.
     */
    public static final List<Recipe> ALL = List.of(
        new Recipe(0, "qi_gathering_pill", "qi_gathering_pill", 2,
                List.of(p("lotus_seed_pod"), a("sea_buckthorn_berries"), h("chrysanthemum_flower")),
                band(600, 700, 120), band(400, 480, 80), band(520, 590, 100), 0.30, M),
        new Recipe(1, "realm_breaking_pill", "realm_breaking_pill", 1,
                List.of(p("cistanche_stem"), a("rhododendron_blossom"), h("lotus_seed_pod")),
                band(680, 760, 140), band(440, 500, 100), band(600, 650, 120), 0.60, M),
        new Recipe(2, "healing_decoction", "healing_decoction", 2,
                List.of(p("sea_buckthorn_berries"), a("astragalus_root")),
                band(450, 560, 80), band(300, 400, 60), band(380, 460, 60), 0.15, M),
        new Recipe(3, "qi_decoction", "qi_decoction", 2,
                List.of(p("goji_berries"), a("fresh_bamboo_shoot")),
                band(480, 580, 90), band(320, 420, 60), band(420, 500, 70), 0.20, M),
        new Recipe(4, "purifying_brew", "purifying_brew", 1,
                List.of(p("fern_frond"), h("chrysanthemum_flower")),
                band(420, 520, 90), band(300, 380, 70), band(360, 430, 80), 0.25, M),
        new Recipe(5, "martial_elixir", "martial_elixir", 1,
                List.of(p("ginseng_root"), a("kunlun_sedge_bundle"), h("goji_berries")),
                band(700, 790, 140), band(460, 520, 100), band(620, 670, 120), 0.80, S),
        new Recipe(6, "soul_soothing_pill", "soul_soothing_pill", 1,
                List.of(p("lingzhi_cap"), a("snow_lotus_flower"), h("chrysanthemum_flower")),
                band(720, 800, 160), band(480, 540, 120), band(640, 690, 140), 1.00, S),
        new Recipe(7, "swift_wind_pill", "swift_wind_pill", 2,
                List.of(p("fresh_bamboo_shoot"), a("minecraft:sugar"), h("minecraft:feather")),
                band(500, 610, 80), band(340, 440, 60), band(420, 520, 60), 0.15, M),
        new Recipe(8, "night_eye_pill", "night_eye_pill", 2,
                List.of(p("minecraft:golden_carrot"), a("goji_berries")),
                band(480, 590, 80), band(320, 420, 60), band(400, 500, 60), 0.15, M),
        new Recipe(9, "fish_breath_pill", "fish_breath_pill", 2,
                List.of(p("minecraft:pufferfish"), a("minecraft:kelp"), h("fern_frond")),
                band(460, 570, 80), band(300, 400, 60), band(380, 480, 60), 0.15, M),
        new Recipe(10, "fire_ward_pill", "fire_ward_pill", 2,
                List.of(p("minecraft:magma_cream"), a("rhododendron_blossom")),
                band(620, 720, 90), band(400, 490, 60), band(500, 590, 70), 0.20, M),
        new Recipe(11, "feather_fall_pill", "feather_fall_pill", 2,
                List.of(p("minecraft:phantom_membrane"), a("minecraft:feather")),
                band(440, 550, 80), band(300, 390, 60), band(370, 460, 60), 0.15, M),
        new Recipe(12, "iron_skin_pill", "iron_skin_pill", 2,
                List.of(p("minecraft:iron_ingot"), a("astragalus_root"), h("chrysanthemum_flower")),
                band(640, 740, 100), band(420, 500, 70), band(520, 600, 80), 0.25, M),
        new Recipe(13, "qi_flow_pill", "qi_flow_pill", 2,
                List.of(p("lotus_seed_pod"), a("minecraft:glowstone_dust")),
                band(560, 660, 100), band(380, 460, 70), band(480, 560, 80), 0.30, M),
        new Recipe(14, "clear_mind_decoction", "clear_mind_decoction", 1,
                List.of(p("minecraft:honey_bottle"), h("chrysanthemum_flower")),
                band(400, 500, 80), band(280, 370, 60), band(340, 420, 60), 0.20, M),
        new Recipe(15, "leaping_toad_pill", "leaping_toad_pill", 2,
                List.of(p("minecraft:rabbit_foot"), a("fresh_bamboo_shoot")),
                band(500, 600, 80), band(330, 430, 60), band(410, 500, 60), 0.15, M),
        new Recipe(16, "stoneheart_pill", "stoneheart_pill", 2,
                List.of(p("minecraft:turtle_scute"), a("astragalus_root")),
                band(620, 720, 100), band(420, 500, 70), band(520, 600, 80), 0.25, M),
        new Recipe(17, "tiger_might_pill", "tiger_might_pill", 1,
                List.of(p("tiger_claw"), a("ginseng_root"), h("minecraft:blaze_powder")),
                band(660, 750, 120), band(440, 510, 90), band(560, 630, 100), 0.45, T),
        new Recipe(18, "thorn_body_pill", "thorn_body_pill", 1,
                List.of(p("minecraft:cactus"), a("minecraft:prismarine_shard"), h("rhododendron_blossom")),
                band(600, 690, 120), band(400, 470, 90), band(520, 590, 100), 0.40, T),
        new Recipe(19, "blood_vigor_pill", "blood_vigor_pill", 1,
                List.of(p("minecraft:glistering_melon_slice"), a("goji_berries"), h("minecraft:redstone")),
                band(620, 710, 120), band(420, 490, 90), band(540, 610, 100), 0.45, T),
        new Recipe(20, "keen_senses_pill", "keen_senses_pill", 1,
                List.of(p("minecraft:amethyst_shard"), a("minecraft:spider_eye"), h("chrysanthemum_flower")),
                band(560, 650, 110), band(380, 450, 80), band(480, 550, 90), 0.35, T),
        new Recipe(21, "golden_body_pill", "golden_body_pill", 1,
                List.of(p("minecraft:golden_apple"), a("ginseng_root"), h("lotus_seed_pod")),
                band(680, 770, 130), band(450, 520, 100), band(580, 650, 110), 0.50, T),
        new Recipe(22, "deep_sea_elixir", "deep_sea_elixir", 1,
                List.of(p("minecraft:nautilus_shell"), a("minecraft:prismarine_crystals"), h("lotus_seed_pod")),
                band(540, 630, 120), band(360, 430, 90), band(460, 530, 100), 0.40, T),
        new Recipe(23, "miners_vigor_pill", "miners_vigor_pill", 2,
                List.of(p("minecraft:lapis_lazuli"), a("minecraft:redstone"), h("fresh_bamboo_shoot")),
                band(580, 670, 110), band(390, 460, 80), band(500, 570, 90), 0.35, T),
        new Recipe(24, "great_qi_flow_pill", "great_qi_flow_pill", 1,
                List.of(p("lingzhi_cap"), a("minecraft:glowstone_dust"), h("lotus_seed_pod")),
                band(680, 760, 130), band(450, 515, 100), band(590, 650, 110), 0.60, T),
        new Recipe(25, "fortune_pill", "fortune_pill", 1,
                List.of(p("minecraft:emerald"), a("minecraft:gold_nugget"), h("goji_berries")),
                band(600, 690, 120), band(400, 470, 90), band(520, 590, 100), 0.40, T),
        new Recipe(26, "shadow_step_pill", "shadow_step_pill", 1,
                List.of(p("minecraft:ender_pearl"), a("minecraft:fermented_spider_eye"), h("fern_frond")),
                band(640, 720, 120), band(420, 485, 90), band(550, 615, 100), 0.50, T),
        new Recipe(27, "diamond_body_pill", "diamond_body_pill", 1,
                List.of(p("minecraft:diamond"), a("minecraft:obsidian"), h("kunlun_sedge_bundle")),
                band(740, 810, 160), band(490, 545, 120), band(650, 700, 140), 0.90, S),
        new Recipe(28, "phoenix_rebirth_pill", "phoenix_rebirth_pill", 1,
                List.of(p("snow_lotus_flower"), a("minecraft:blaze_rod"), h("minecraft:glistering_melon_slice")),
                band(750, 820, 160), band(500, 555, 120), band(660, 710, 140), 1.00, S),
        new Recipe(29, "heavenly_tiger_pill", "heavenly_tiger_pill", 1,
                List.of(p("ginseng_root"), a("minecraft:blaze_rod"), h("minecraft:gunpowder")),
                band(740, 810, 160), band(490, 545, 120), band(650, 700, 140), 0.90, S),
        new Recipe(30, "dragon_breath_elixir", "dragon_breath_elixir", 1,
                List.of(p("minecraft:dragon_breath"), a("snow_lotus_flower"), h("lingzhi_cap")),
                band(750, 820, 170), band(500, 560, 130), band(670, 720, 150), 1.10, S));

    /** Every item used by any recipe, built lazily from the list. */
    private static Set<ResourceLocation> ingredients;

    /**
     * Any index below 0 or at or above 31 gives null instead of throwing.
     */
    public static Recipe byIndex(int index) {
        return index >= 0 && index < ALL.size() ? ALL.get(index) : null;
    }

    /**
     * This is a linear scan that returns the first recipe with an equal id. An unknown id, or a
     * null id, compares false against every entry and gives null.
     */
    public static Recipe byId(String id) {
        for (Recipe r : ALL) if (r.id().equals(id)) return r;
        return null;
    }

    /** Ids of the recipes learned from a source. */
    public static List<String> from(Source source) {
        // The result keeps list order. For example, from(SCROLL) gives martial_elixir,
        // soul_soothing_pill, diamond_body_pill, phoenix_rebirth_pill, heavenly_tiger_pill and
        // dragon_breath_elixir.
        return ALL.stream().filter(r -> r.source() == source).map(Recipe::id).toList();
    }

    /** True when any recipe uses this item. */
    public static boolean isIngredient(Item item) {
        // The set is filled on the first call only. It holds resource ids rather than items, so
        // building it needs no registry lookup; only the query on the last line does.
        if (ingredients == null) {
            Set<ResourceLocation> all = new HashSet<>();
            for (Recipe r : ALL) for (Ingredient i : r.herbs()) all.add(i.id());
            ingredients = all;
        }
        // The item's registry key is compared with the ingredient ids, so vanilla herbs match
        // through their minecraft: ids.
        return ingredients.contains(BuiltInRegistries.ITEM.getKey(item));
    }

    /** Recipes whose herb list begins with these herbs, in order. */
    public static List<Recipe> startingWith(List<Item> herbs) {
        return ALL.stream().filter(r -> {
            // A placement longer than the recipe can never be its prefix. An empty placement skips
            // the loop and matches every recipe.
            if (herbs.size() > r.herbs().size()) return false;
            for (int i = 0; i < herbs.size(); i++) {
                // Items are compared by identity and by position, so order matters. For example,
                // [lotus_seed_pod] matches qi_gathering_pill and qi_flow_pill, but
                // [chrysanthemum_flower, lotus_seed_pod] matches nothing, even though both herbs
                // appear in recipe 0.
                if (r.herbs().get(i).get() != herbs.get(i)) return false;
            }
            return true;
        }).toList();
    }

    /** The full recipe a set of herbs makes, or null while it is unfinished. */
    public static Recipe made(List<Item> herbs) {
        // A recipe counts only when every one of its herbs has been placed. For example,
        // [lotus_seed_pod, glowstone_dust] gives qi_flow_pill, while [lotus_seed_pod] alone gives
        // null because both recipes it starts still need more herbs. An empty list also gives
        // null, since no recipe has zero herbs.
        for (Recipe r : startingWith(herbs)) {
            if (r.herbs().size() == herbs.size()) return r;
        }
        return null;
    }

    /** Looks up an item lazily by id; bare ids belong to the peldevex namespace. */
    public static Supplier<Item> item(String id) {
        // The lookup is deferred until the supplier's get() is called, so the supplier can be
        // created before the item is registered. It uses the same namespace rule as Ingredient.id.
        return () -> BuiltInRegistries.ITEM.get(
                id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("peldevex", id));
    }
}
