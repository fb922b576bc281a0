package com.peldevex.client.mixin;

import com.peldevex.client.hud.HudScale;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Vanilla leaves a 40px margin under the chat so it stands clear of the hotbar.  Under
 * HUD scaling the margin grows by the same factor so the chat stays above the HUD, both
 * when drawn and when clicked.
 *
 * `require = 0`: a missing target costs only the margin, not a failed load.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    /**
     * The drawn margin, an int 40 in render.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 40), require = 0)
    private int peldevex$drawAboveHud(int margin) {
        return HudScale.chatMargin(margin);
    }

    /**
     * The click paths hold the margin as a double 40.0. It must scale like the drawn one, or
     * clicks hit the wrong line.
     */
    @ModifyConstant(method = {"screenToChatY", "handleChatQueueClicked"},
            constant = @Constant(doubleValue = 40.0), require = 0)
    private double peldevex$clickAboveHud(double margin) {
        // The cast is exact for 40.0; the int result widens back to double.
        return HudScale.chatMargin((int) margin);
    }
}
