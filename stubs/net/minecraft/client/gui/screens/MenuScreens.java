// Stand-in for Minecraft's MenuScreens: which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        register(MenuType.MERCHANT, net.minecraft.client.gui.screens.inventory.MerchantScreen::new);
    }

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        SCREENS.put(type, constructor);
    }

    /**
     * The client half of a menu the server opened for the local player: builds the client's menu
     * (from the server's extra data when the type takes it), makes it the player's open menu and
     * shows the registered screen. False when no screen is registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean create(MenuType<?> type, Minecraft mc, int containerId, Component title,
                                 RegistryFriendlyByteBuf extraData) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null || mc.player == null) return false;
        Inventory inventory = mc.player.getInventory();
        AbstractContainerMenu menu = type instanceof IMenuTypeExtension<?> withData
                ? withData.create(containerId, inventory, extraData)
                : type.create(containerId, inventory);
        mc.player.containerMenu = menu;
        mc.setScreen((Screen) constructor.create(menu, inventory, title));
        return true;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
