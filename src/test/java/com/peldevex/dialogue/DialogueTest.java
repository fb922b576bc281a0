/*
 * Checks that a right click on the sage puts its dialogue page on the client screen and that only
 * valid choices move the conversation on. The first test goes the whole way through the game, with
 * a tick for each trip across the network. The second calls DialogueService directly and uses
 * assertSame on DialogueService.last to show that a refused choice leaves the very same page in
 * place.
 */
package com.peldevex.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevex.Boot;
import com.peldevex.client.DialogueScreen;
import com.peldevex.mob.GoldenDragonSageEntity;
import com.peldevex.mob.MurimEntities;
import com.peldevex.network.DialoguePayloads;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A conversation: the speaker's page opens the screen, a click goes back to the speaker. */
class DialogueTest {

    /** This class's own stone floor, away from the shared grass pad. */
    @BeforeAll
    static void ground() {
        // The second test teleports its player to 900.5, 600.5, which lies inside this floor.
        Boot.stoneFloor(890, 915, 590, 610);
    }

    /**
     * Places a new sage dx blocks along X from the player, at the same height and facing yaw 0;
     * the caller must discard it.
     */
    private static GoldenDragonSageEntity sageBy(ServerPlayer player, double dx) {
        GoldenDragonSageEntity sage = MurimEntities.GOLDEN_DRAGON_SAGE.get().create(player.level());
        sage.moveTo(player.getX() + dx, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(sage);
        return sage;
    }

    /**
     * Option ids in page order, so a whole page can be compared with a List.
     */
    private static List<String> ids(DialoguePayloads.Page page) {
        return page.options().stream().map(DialoguePayloads.Option::id).toList();
    }

    @Test // CORE-04
    void aPageOpensTheScreenAndAnOfferedChoiceReachesTheSpeaker() {
        ServerPlayer host = Boot.launcher().player;
        GoldenDragonSageEntity sage = sageBy(host, 2);
        try {
            host.interactOn(sage, InteractionHand.MAIN_HAND);
            // One tick lets the page payload reach the client before the screen's page is read.
            Boot.tick(1);
            DialoguePayloads.Page menu = DialogueScreen.current();
            assertEquals(sage.getId(), menu.speakerId());
            assertTrue(ids(menu).contains("who"));
            // Sends the choice over the network as a click would; the next tick carries the answer
            // back.
            PacketDistributor.sendToServer(new DialoguePayloads.Choose(sage.getId(), "who"));
            Boot.tick(1);
            assertTrue(DialogueScreen.current().line().getString().contains("who"));
            assertEquals(List.of("dragon", "back"), ids(DialogueScreen.current()));
        } finally {
            // Runs even after a failed assertion, so the next test finds no sage and no open
            // screen.
            sage.discard();
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }

    @Test // CORE-04: stale or foreign ids, a far or dead speaker, and a spent page are refused
    void onlyAnOfferedIdFromTheSameLivingSpeakerInReachIsAnswered() {
        ServerPlayer p = Boot.player();
        p.teleportTo(900.5, 65, 600.5);
        GoldenDragonSageEntity sage = sageBy(p, 2), other = sageBy(p, -2);
        p.interactOn(sage, InteractionHand.MAIN_HAND);
        DialoguePayloads.Page menu = DialogueService.last(p);
        // "dragon" is not on the menu and "who" here names the other speaker, so both choices are
        // refused.
        DialogueService.choose(p, sage.getId(), "dragon");
        DialogueService.choose(p, other.getId(), "who");
        assertSame(menu, DialogueService.last(p));

        DialogueService.choose(p, sage.getId(), "who");
        DialoguePayloads.Page who = DialogueService.last(p);
        assertEquals(List.of("dragon", "back"), ids(who));
        // "who" is not among this page's options, dragon and back, so repeating it changes
        // nothing.
        DialogueService.choose(p, sage.getId(), "who");
        assertSame(who, DialogueService.last(p), "the page was spent");

        // Nine blocks away the sage is out of reach and "back" is refused.
        sage.teleportTo(p.getX() + 9, p.getY(), p.getZ());
        DialogueService.choose(p, sage.getId(), "back");
        assertSame(who, DialogueService.last(p));

        // Opens a menu from the other sage and then removes it; the choice sent to the dead
        // speaker is refused, so that menu stays last, with the same ids as the first menu.
        other.interact(p, InteractionHand.MAIN_HAND);
        other.discard();
        DialogueService.choose(p, other.getId(), "who");
        assertEquals(other.getId(), DialogueService.last(p).speakerId());
        assertEquals(ids(menu), ids(DialogueService.last(p)));
        sage.discard();
    }
}
