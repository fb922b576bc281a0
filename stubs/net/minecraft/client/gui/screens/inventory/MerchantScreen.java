// Stand-in for Minecraft's MerchantScreen: the trade screen, its offers as buttons (seven shown, the wheel scrolls) beside the trade slots (nothing drawn).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int SHOWN = 7;
    private int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 276;
        this.inventoryLabelX = 107;
    }

    /** One button per shown offer row; a press picks the offer in that row. */
    @Override
    protected void init() {
        super.init();
        for (int row = 0; row < SHOWN; row++) {
            int shown = row;
            addRenderableWidget(Button.builder(Component.empty(), b -> pick(scrollOff + shown))
                    .bounds(leftPos + 5, topPos + 18 + row * 20, 88, 20).build());
        }
    }

    /** The offer is picked: the server lays its payments down from the inventory. */
    private void pick(int index) {
        if (index >= menu.getOffers().size()) return;
        menu.setSelectionHint(index);
        minecraft.gameMode.selectTrade(index);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
    }

    /** Each shown offer's costs and result, on its button. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        MerchantOffers offers = menu.getOffers();
        for (int row = 0; row < SHOWN && scrollOff + row < offers.size(); row++) {
            MerchantOffer offer = offers.get(scrollOff + row);
            int y = topPos + 19 + row * 20;
            g.renderFakeItem(offer.getItemCostA().itemStack(), leftPos + 10, y);
            offer.getItemCostB().ifPresent(cost -> g.renderFakeItem(cost.itemStack(), leftPos + 35, y));
            g.renderFakeItem(offer.getResult(), leftPos + 68, y);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 49 + imageWidth / 2 - font.width(title) / 2, 6, 0x404040, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
        g.drawString(font, Component.translatable("merchant.trades"), 5, 6, 0x404040, false);
    }

    /** The wheel moves the offer list a row at a time. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int rows = menu.getOffers().size();
        if (rows > SHOWN) scrollOff = Math.max(0, Math.min(rows - SHOWN, scrollOff - (int) scrollY));
        return true;
    }
}
