// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the integrated server (clicks on the world and on menu buttons, the held slot).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    /** The client started using an item (eating, drinking...) and has not let go of it. */
    private boolean usingItem;
    /** The block the attack key is digging, while it is held. */
    private BlockPos destroyBlockPos;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Delivers the click to the server player's open menu, as the server does on receiving it: only
     * for the same container id and while the menu is still valid, then its changes are sent.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null || minecraft.player == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (player == null) return;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /**
     * A click on a menu slot, as the server takes it: its open menu of that id is clicked and its
     * changes sent; the stack now carried comes back to the client's menu.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button,
                                          net.minecraft.world.inventory.ClickType clickType, Player player) {
        ServerPlayer self = self();
        if (self == null) return;
        AbstractContainerMenu menu = containerId == 0 ? self.inventoryMenu : self.containerMenu;
        if (menu == null || menu.containerId != containerId || !menu.stillValid(self)) return;
        menu.clicked(slotId, button, clickType, self);
        menu.broadcastChanges();
        (containerId == 0 ? player.inventoryMenu : player.containerMenu).setCarried(menu.getCarried().copy());
    }

    /** The trade picked on the merchant screen, as the server takes it: the offer is hinted and its payments laid down. */
    public void selectTrade(int index) {
        ServerPlayer self = self();
        if (self != null && self.containerMenu instanceof net.minecraft.world.inventory.MerchantMenu menu
                && menu.stillValid(self)) {
            menu.setSelectionHint(index);
            menu.tryMoveItems(index);
            menu.broadcastChanges();
        }
    }

    /** The server's player for this client, whom the requests below reach; null when none is logged in. */
    private ServerPlayer self() {
        MinecraftServer server = minecraft.getSingleplayerServer();
        return server == null || minecraft.player == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** The held slot the client picked goes to the server. */
    public void ensureHasSentCarriedItem() {
        ServerPlayer self = self();
        if (self != null && minecraft.player != null) self.getInventory().selected = minecraft.player.getInventory().selected;
    }

    /** A left click on an entity, as the server takes it: the player's attack on the entity of that id. */
    public void attack(Player player, Entity target) {
        ensureHasSentCarriedItem();
        ServerPlayer self = self();
        Entity on = self == null ? null : self.serverLevel().getEntity(target.getId());
        if (on != null && on != self) self.attack(on);
    }

    /** A right click on an entity, as the server takes it: the player's interaction with the entity of that id. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ensureHasSentCarriedItem();
        ServerPlayer self = self();
        Entity on = self == null ? null : self.serverLevel().getEntity(target.getId());
        return on == null || on == self ? InteractionResult.PASS : self.interactOn(on, hand);
    }

    /** Starting to dig a block, as the server takes it: the player's game mode digs it while the attack key is held. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        ServerPlayer self = self();
        if (self == null) return false;
        destroyBlockPos = pos;
        self.gameMode.handleBlockBreakAction(pos, PlayerInteractEvent.LeftClickBlock.Action.START, face);
        return true;
    }

    /** Letting go of the attack key while digging: the server stops digging. */
    public void stopDestroyBlock() {
        ServerPlayer self = self();
        if (self != null && destroyBlockPos != null) {
            self.gameMode.handleBlockBreakAction(destroyBlockPos, PlayerInteractEvent.LeftClickBlock.Action.ABORT, Direction.DOWN);
        }
        destroyBlockPos = null;
    }

    /**
     * A right click on a block, as the server takes it: the RightClickBlock event, then (unless the
     * player sneaks with something in hand) the block's use with the item and, passed on, without it;
     * then the item's use on the block.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        ServerPlayer self = self();
        if (self == null || self.isSpectator()) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(self, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = self.getItemInHand(hand);
        BlockState state = self.level().getBlockState(hit.getBlockPos());
        if (!self.isShiftKeyDown() || self.getMainHandItem().isEmpty() && self.getOffhandItem().isEmpty()) {
            ItemInteractionResult used = state.useItemOn(stack, self.level(), self, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(self.level(), self, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || self.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(self, hand, hit));
    }

    /**
     * A right click with the held item, as the server takes it: the RightClickItem event, then the
     * item's use; a stack it changed goes back into the hand.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ensureHasSentCarriedItem();
        // The client first uses its own copy of the held item, as the game predicts the use.
        ItemStack held = player.getItemInHand(hand);
        if (!held.isEmpty() && !player.getCooldowns().isOnCooldown(held.getItem())
                && !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            held.use(player.level(), player, hand);
        }
        ServerPlayer self = self();
        ItemStack stack = self == null ? ItemStack.EMPTY : self.getItemInHand(hand);
        if (stack.isEmpty() || self.isSpectator() || self.getCooldowns().isOnCooldown(stack.getItem())
                || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(self, hand)).isCanceled()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(self.level(), self, hand);
        ItemStack used = result.getObject();
        if (used != stack || used.getCount() != count) self.setItemInHand(hand, used.isEmpty() ? ItemStack.EMPTY : used);
        usingItem = self.isUsingItem();
        return result.getResult();
    }

    /** Whether an item this client started using is still in use. */
    public boolean isUsingItem() {
        ServerPlayer self = self();
        if (usingItem && (self == null || !self.isUsingItem())) usingItem = false;
        return usingItem;
    }

    /** Letting go of the use key: the server player stops using the item (releaseUsing). */
    public void releaseUsingItem(Player player) {
        ServerPlayer self = self();
        if (isUsingItem()) self.releaseUsingItem();
        usingItem = false;
    }
}
