// Stand-in for Minecraft's EntityDataSerializers: the synced value kinds the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;

import java.util.Optional;
import java.util.UUID;

/**
 * Unlike Minecraft's class, this stub registers none of these serializers, so none of them has a
 * network id.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(ByteBufCodecs.BYTE);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_LONG);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID =
            EntityDataSerializer.forValueType(ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC));
    public static final EntityDataSerializer<ItemStack> ITEM_STACK =
            EntityDataSerializer.withCopy(ItemStack.STREAM_CODEC, ItemStack::copy);
    public static final EntityDataSerializer<Quaternionf> QUATERNION =
            EntityDataSerializer.withCopy(ByteBufCodecs.QUATERNIONF, Quaternionf::new);

    private EntityDataSerializers() {
    }
}
