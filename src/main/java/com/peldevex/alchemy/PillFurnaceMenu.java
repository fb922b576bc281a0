package com.peldevex.alchemy;

import com.peldevex.world.plant.HerbItem;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Menu for the pill furnace. Every action is a menu button rather than a custom packet,
 *  so the screen only asks and the server decides. */
public class PillFurnaceMenu extends AbstractContainerMenu {

    // Where each furnace slot sits, relative to the panel (GUI coordinates).
    public static final int PANEL_X = 149;
    /**
     * Indexed by furnace slot: 0 water, 1–3 herbs, 4 fuel, 5 output. x() adds each x to PANEL_X,
     * so slot 4 sits at 149 + 116 = 265.
     */
    public static final int[][] SLOT_AT = {
            {8, 18}, {32, 18}, {50, 18}, {68, 18}, {116, 56}, {116, 18}};
    public static final int INVENTORY_Y = 94;

    // Menu button ids. FILL_RECIPE and above fill the recipe at (id - FILL_RECIPE).
    public static final int BELLOWS_DOWN = 0;
    public static final int BELLOWS_UP = 1;
    public static final int QI_DOWN = 3;
    public static final int QI_UP = 4;
    /**
     * Ids 10, 11 and 12 fill recipes 0, 1 and 2.
     */
    public static final int FILL_RECIPE = 10;

    /**
     * Menu slots 0–5 are the furnace, 6–32 the main inventory and 33–41 the hotbar. INVENTORY_END
     * is exclusive.
     */
    private static final int FURNACE_SLOTS = 6, INVENTORY_END = 42;

    /** Null on the client, where the block entity does not reach. */
    @Nullable private final PillFurnaceBlockEntity furnace;
    public final ContainerData data;
    public final BlockPos pos;
    /** Bitmask of the recipes the player knows, synced to the client. */
    private final DataSlot known;

    /** Client side: the buffer carries the furnace position. The known mask starts empty
     *  until the server syncs it. */
    public PillFurnaceMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // The client must register as many data slots as the server, in the same order, since
        // syncing matches them by index.
        this(id, inventory, null, new SimpleContainer(FURNACE_SLOTS), new SimpleContainerData(13),
                buf.readBlockPos(), DataSlot.standalone());
    }

    /** Server side: opening the menu claims the furnace for the player. */
    PillFurnaceMenu(int id, Inventory inventory, PillFurnaceBlockEntity furnace, ContainerData data,
                    Player player) {
        // On the server the mask is read live at every sync. set does nothing because the server
        // owns the value.
        this(id, inventory, furnace, furnace.items(), data, furnace.getBlockPos(),
                new DataSlot() {
                    @Override public int get() { return AlchemyKnowledge.mask(player); }
                    @Override public void set(int value) { }
                });
        furnace.claim(player);
    }

    private PillFurnaceMenu(int id, Inventory inventory, @Nullable PillFurnaceBlockEntity furnace,
                            Container items, ContainerData data, BlockPos pos, DataSlot known) {
        super(AlchemyItems.FURNACE_MENU.get(), id);
        this.furnace = furnace;
        this.data = data;
        this.pos = pos;
        this.known = known;

        // Furnace inventory: water, three herb slots, fuel, output (never an input).
        addSlot(new Slot(items, 0, x(0), SLOT_AT[0][1]) {
            // The client checks only the item. The server also refuses water while the furnace
            // already has some or has left phase 0.
            @Override public boolean mayPlace(ItemStack stack) {
                return PillFurnaceBlockEntity.isWater(stack)
                        && (furnace == null
                        || (!furnace.hasWater() && furnace.phase() == 0));
            }
            @Override public int getMaxStackSize() { return 1; }
        });
        for (int i = 0; i < 3; i++) addSlot(new HerbSlot(items, i));
        addSlot(new Slot(items, 4, x(4), SLOT_AT[4][1]) {
            @Override public boolean mayPlace(ItemStack stack) {
                return PillFurnaceBlockEntity.isFuel(stack);
            }
        });
        addSlot(new Slot(items, 5, x(5), SLOT_AT[5][1]) {
            // The output slot only ever gives items out.
            @Override public boolean mayPlace(ItemStack stack) { return false; }
        });

        // Player inventory and hotbar.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(inventory, 9 + r * 9 + c, 157 + c * 18,
                        INVENTORY_Y + r * 18));
        // Inventory slots 0–8 are the hotbar, drawn 4 pixels below the main grid.
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(inventory, c, 157 + c * 18,
                    INVENTORY_Y + 3 * 18 + 4));

        // The mask is registered after the data, so on both sides it sits right after the furnace
        // data slots.
        addDataSlots(data);
        addDataSlot(known);
    }

    private static int x(int slot) { return PANEL_X + SLOT_AT[slot][0]; }

    /** A herb slot holds a single herb. The furnace decides what may go in; while idle, only
     *  the last filled herb slot can be emptied. */
    private final class HerbSlot extends Slot {
        private final int place;
        HerbSlot(Container items, int place) {
            super(items, 1 + place, x(1 + place), SLOT_AT[1 + place][1]);
            this.place = place;
        }
        @Override public boolean mayPlace(ItemStack stack) {
            return furnace == null
                    ? AlchemyRecipes.isIngredient(stack.getItem()) : furnace.accepts(place, stack);
        }
        /**
         * Herbs come out last-first, so the filled ones stay packed from slot 1. Place 2 is let
         * through by index because its next container slot is the fuel.
         */
        @Override public boolean mayPickup(Player player) {
            if (furnace == null) return true;
            return furnace.phase() == 0
                    && (place == 2 || container.getItem(getContainerSlot() + 1).isEmpty());
        }
        @Override public int getMaxStackSize() { return 1; }
    }

    /**
     * The mask is an int, so only indices 0–31 get a bit of their own. A mask of 0b101 means
     * recipes 0 and 2 are known.
     */
    public boolean knows(AlchemyRecipes.Recipe recipe) {
        return ((known.get() >> recipe.index()) & 1) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client has no furnace and decides nothing.
        if (furnace == null) return false;
        switch (id) {
            case BELLOWS_DOWN -> furnace.setBellows(true);
            case BELLOWS_UP -> furnace.setBellows(false);
            case QI_DOWN -> furnace.setInfusing(player instanceof ServerPlayer sp ? sp : null, true);
            case QI_UP -> furnace.setInfusing(null, false);
            default -> {
                AlchemyRecipes.Recipe recipe = AlchemyRecipes.byIndex(id - FILL_RECIPE);
                // An index with no recipe is rejected.
                return recipe != null && fill(player, recipe);
            }
        }
        return true;
    }

    /** Fills in the recipe's missing water and herbs from the player's inventory. Stops at
     *  the first herb the furnace will not take. */
    private boolean fill(Player player, AlchemyRecipes.Recipe recipe) {
        // Knowledge is checked again on the server rather than taken from the synced mask.
        if (furnace.phase() != 0
                || !AlchemyKnowledge.knows(player, recipe)) return false;
        furnace.claim(player);
        Container items = furnace.items();
        Inventory inv = player.getInventory();

        // Herbs that don't match the start of this recipe go back to the player first.
        List<ItemStack> in = furnace.herbs();
        // Herbs in place are kept only if they start the recipe. For herbs A, B, C, a furnace
        // holding A, B keeps them. One holding B, or more herbs than the recipe has, empties all
        // three slots.
        boolean onTheWay = in.size() <= recipe.herbs().size();
        for (int i = 0; onTheWay && i < in.size(); i++)
            onTheWay = in.get(i).is(recipe.herbs().get(i).get());
        if (!onTheWay) {
            for (int i = 2; i >= 0; i--) {
                ItemStack back = items.removeItemNoUpdate(1 + i);
                // Whatever the inventory cannot hold is dropped at the player.
                if (!back.isEmpty() && !inv.add(back)) player.drop(back, false);
            }
        }
        // One change notice covers the removals, which skipped their own.
        items.setChanged();

        if (!furnace.hasWater()) {
            // Whatever sits in the water slot goes back to the player before fresh water goes in.
            ItemStack old = items.getItem(0);
            int w = find(inv, PillFurnaceBlockEntity::isWater);
            // Without water in the inventory nothing else is filled, herbs included.
            if (w < 0) return true;
            if (!old.isEmpty()) {
                items.setItem(0, ItemStack.EMPTY);
                if (!inv.add(old)) player.drop(old, false);
            }
            items.setItem(0, inv.removeItem(w, 1));
        }
        // Starts after the herbs already in place. The first missing or refused herb ends the
        // fill, and earlier herbs stay placed.
        for (int i = furnace.herbs().size(); i < recipe.herbs().size(); i++) {
            Item wanted = recipe.herbs().get(i).get();
            int best = -1;
            for (int k = 0; k < inv.getContainerSize(); k++) {
                ItemStack s = inv.getItem(k);
                // On equal purity the earliest inventory slot wins.
                if (s.is(wanted) && (best < 0 || HerbItem.purity(s) > HerbItem.purity(inv.getItem(best))))
                    best = k; // prefer the purest matching herb
            }
            if (best < 0 || !furnace.accepts(i, inv.getItem(best))) return true;
            items.setItem(1 + i, inv.removeItem(best, 1));
        }
        return true;
    }

    private static int find(Inventory inv, Predicate<ItemStack> what) {
        for (int k = 0; k < inv.getContainerSize(); k++) if (what.test(inv.getItem(k))) return k;
        return -1;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the menu stops the bellows and the qi infusion.
        if (furnace != null) {
            furnace.setBellows(false);
            furnace.setInfusing(null, false);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < FURNACE_SLOTS) {
            // Furnace items go back to the player. The reverse search fills the hotbar end first.
            if (!moveItemStackTo(stack, FURNACE_SLOTS, INVENTORY_END, true)) return ItemStack.EMPTY;
        } else if (PillFurnaceBlockEntity.isWater(stack) && slots.get(0).mayPlace(stack)) {
            // Reached only when slot 0 would take the water. Otherwise water falls through to the
            // branches below.
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (PillFurnaceBlockEntity.isFuel(stack)) {
            if (!moveItemStackTo(stack, 4, 5, false)) return ItemStack.EMPTY;
        } else if (!AlchemyRecipes.isIngredient(stack.getItem()) || !moveItemStackTo(stack, 1, 4, false)) {
            if (index < 33) {
                // Main inventory → hotbar; hotbar → main inventory.
                if (!moveItemStackTo(stack, 33, INVENTORY_END, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, FURNACE_SLOTS, 33, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning empty when nothing moved stops the caller from repeating the shift-click.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open while the player is within 8 blocks of the block's centre and the
        // furnace still stands.
        return player.distanceToSqr(pos.getCenter()) < 8 * 8
                && player.level().getBlockEntity(pos) instanceof PillFurnaceBlockEntity;
    }
}
