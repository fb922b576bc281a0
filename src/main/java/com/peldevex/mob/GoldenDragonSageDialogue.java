package com.peldevex.mob;

import com.peldevex.dialogue.DialogueService;
import com.peldevex.network.DialoguePayloads;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The Golden Dragon Sage's conversation tree.
 * Strings live in the lang file under dialogue.peldevex.golden_dragon_sage.
 *
 * Tree:
 *   first / greet → menu:
 *     who → dragon → (back)
 *     place → (back)
 *     path → more_path → (back)
 *     worlds → make → wares → trade screen
 *                      └─→ (back)
 *     wares → trade screen
 *     back → menu
 *   farewell closes.
 */
public final class GoldenDragonSageDialogue {

    private GoldenDragonSageDialogue() {}

    /** Persistent player flag, set on the first meeting. */
    public static final String MET = "peldevex:met_golden_dragon_sage";

    /** Price quoted in the "make" line. */
    public static final int PRICE = 32;

    // --- plumbing -----------------------------------------------------

    private static Component line(String key, Object... args) {
        // Every line key sits under this prefix in the lang file; args fill its placeholders.
        return Component.translatable("dialogue.peldevex.golden_dragon_sage." + key, args);
    }

    private static DialoguePayloads.Option answer(String id) {
        return DialogueService.option(id,
                Component.translatable("dialogue.peldevex.golden_dragon_sage.answer." + id));
    }

    private static void show(ServerPlayer player, GoldenDragonSageEntity sage,
                             Component line, DialoguePayloads.Option... options) {
        DialogueService.show(player, sage, line, List.of(options));
    }

    private static DialoguePayloads.Option[] menu() {
        return new DialoguePayloads.Option[] {
                answer("who"), answer("place"), answer("path"),
                answer("worlds"), answer("wares"), answer("farewell") };
    }

    // --- the tree -------------------------------------------------------

    /** Greeting: the first meeting sets the flag and uses its own line; both present the menu. */
    public static void greet(ServerPlayer player, GoldenDragonSageEntity sage) {
        // The flag lives in the player's persistent data, so it is per player, not per sage.
        if (!player.getPersistentData().getBoolean(MET)) {
            player.getPersistentData().putBoolean(MET, true);
            show(player, sage, line("first"), menu());
            return;
        }
        // Later meetings: one of three greetings, rotating by in-game day.
        int day = (int) Math.floorMod(player.level().getDayTime() / 24000L, 3L);
        show(player, sage, line("greet." + day), menu());
    }

    /** A clicked answer. Unknown options are ignored. */
    public static void choose(ServerPlayer player, GoldenDragonSageEntity sage, String option) {
        switch (option) {
            case "who" -> show(player, sage, line("who"), answer("dragon"), answer("back"));
            case "dragon" -> show(player, sage, line("dragon"), answer("back"));
            case "place" -> show(player, sage, line("place"), answer("back"));
            case "path" -> show(player, sage, line("path"), answer("more_path"), answer("back"));
            case "more_path" -> show(player, sage, line("more_path"), answer("back"));
            case "worlds" -> show(player, sage, line("worlds"), answer("make"), answer("back"));
            // PRICE is passed as the line's first format argument.
            case "make" -> show(player, sage, line("make", PRICE), answer("wares"), answer("back"));
            case "wares" -> GoldenDragonShop.open(player, sage);
            case "back" -> show(player, sage, line("menu"), menu());
            // No options: the conversation ends.
            case "farewell" -> show(player, sage, line("farewell"));
            // Unknown ids show nothing, so a stale or forged click changes no state.
            default -> {
            }
        }
    }
}
