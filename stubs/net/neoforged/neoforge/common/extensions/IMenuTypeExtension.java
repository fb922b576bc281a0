// Stand-in for NeoForge's IMenuTypeExtension: menu types whose client side is built with extra data sent by the server.
package net.neoforged.neoforge.common.extensions;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;

public interface IMenuTypeExtension<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new WithData<>(factory);
    }

    /** Builds the menu on the receiving side from the data the server wrote when opening it. */
    T create(int windowId, Inventory inventory, RegistryFriendlyByteBuf extraData);

    /** A menu type built by an IContainerFactory; built without data (the server's side) it reads an empty buffer. */
    final class WithData<T extends AbstractContainerMenu> extends MenuType<T> implements IMenuTypeExtension<T> {
        private final IContainerFactory<T> factory;

        private WithData(IContainerFactory<T> factory) {
            super((id, inventory) -> factory.create(id, inventory,
                    new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILTIN)), FeatureFlags.VANILLA_SET);
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
            return factory.create(windowId, inventory, extraData);
        }
    }
}
