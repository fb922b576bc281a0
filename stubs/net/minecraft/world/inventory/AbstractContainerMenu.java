// Stand-in for Minecraft's AbstractContainerMenu: slots, carried stack and synced data slots as plain state.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    /** Reports every slot stack and data slot to the synchronizer, changed or not. */
    public void sendAllDataToRemote() {
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            if (synchronizer != null) synchronizer.sendSlotChange(this, i, slots.get(i).getItem().copy());
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            if (synchronizer != null) synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
        }
    }

    /** Reports every slot stack and data slot that changed since the last call to the synchronizer. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                lastSlots.set(i, now.copy());
                if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            if (slot.checkAndClearUpdateFlag() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, slot.get());
            }
        }
    }

    /** The client side's receipt of a synced data value. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** The client side's receipt of a synced slot stack. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
    }

    /**
     * A click on a slot, as the server takes it: PICKUP takes up the slot's stack, puts the carried
     * stack in (merging or swapping), or with the right button takes half / puts one; QUICK_MOVE
     * moves the slot's stack across as often as the same item comes back.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            for (ItemStack moved = quickMoveStack(player, slotId);
                 !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); ) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        ItemStack in = slot.getItem();
        if (carried.isEmpty()) {
            if (in.isEmpty() || !slot.mayPickup(player)) return;
            ItemStack taken = slot.remove(button == 0 ? in.getCount() : (in.getCount() + 1) / 2);
            setCarried(taken);
            slot.onTake(player, taken);
        } else if (slot.mayPlace(carried)) {
            if (in.isEmpty() || ItemStack.isSameItemSameComponents(in, carried)) {
                int room = slot.getMaxStackSize(carried) - in.getCount();
                int put = Math.min(button == 0 ? carried.getCount() : 1, room);
                if (put <= 0) return;
                if (in.isEmpty()) slot.setByPlayer(carried.split(put));
                else {
                    in.grow(put);
                    carried.shrink(put);
                    slot.setChanged();
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                slot.setByPlayer(carried);
                setCarried(in);
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Closing the menu: a carried stack goes back to the player (or drops). */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * Moves the stack into slots [start, end): first onto matching stacks, then into empty slots,
     * from the end when reverse. Returns whether anything moved; the stack shrinks by what moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.getItem();
                if (!in.isEmpty() && ItemStack.isSameItemSameComponents(stack, in)) {
                    int max = slot.getMaxStackSize(in);
                    int move = Math.min(stack.getCount(), max - in.getCount());
                    if (move > 0) {
                        stack.shrink(move);
                        in.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.setByPlayer(stack.split(move));
                slot.setChanged();
                moved = true;
            }
        }
        return moved;
    }
}
