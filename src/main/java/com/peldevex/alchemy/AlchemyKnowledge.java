package com.peldevex.alchemy;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/**
 * What a player has learned from books, kept on the player: stored as recipe ids in a
 * list in the persistent data.
 */
public final class AlchemyKnowledge {

    private AlchemyKnowledge() {}

    static final String KEY = "peldevex:alchemy_recipes";

    private static ListTag list(Player player) {
        var data = player.getPersistentData();
        // Reading knowledge also writes an empty list into the persistent data when none is
        // stored.
        if (!data.contains(KEY, Tag.TAG_LIST)) data.put(KEY, new ListTag());
        return data.getList(KEY, Tag.TAG_STRING);
    }

    public static boolean knows(Player player, AlchemyRecipes.Recipe recipe) {
        for (Tag t : list(player)) {
            if (t.getAsString().equals(recipe.id())) return true;
        }
        return false;
    }

    /** The learned set as a bitmask over {@link AlchemyRecipes#ALL}, one bit per
     *  recipe index. */
    public static int mask(Player player) {
        int mask = 0;
        for (AlchemyRecipes.Recipe r : AlchemyRecipes.ALL) {
            // Indices must stay within 0–31. Java masks the shift count, so index 32 would reuse
            // bit 0, and index 31 sets the sign bit.
            if (knows(player, r)) mask |= 1 << r.index();
        }
        return mask;
    }

    /** @return true when the recipe was newly learned */
    public static boolean learn(Player player, AlchemyRecipes.Recipe recipe) {
        if (knows(player, recipe)) return false;
        ListTag recipes = list(player);
        recipes.add(StringTag.valueOf(recipe.id()));
        // The list is put back because getList returns a detached list when the stored one holds
        // another element type.
        player.getPersistentData().put(KEY, recipes);
        return true;
    }

    /** Test support — drop the knowledge (a fresh body). */
    public static void forgetAllForTests(Player player) {
        player.getPersistentData().remove(KEY);
    }
}
