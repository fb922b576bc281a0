// Stand-in for Minecraft's ArmorItem: a worn piece giving armor, toughness and knockback resistance in its slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;
    private ItemAttributeModifiers modifiers;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    /** A right click puts the piece on, and the piece worn before into the hand. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(type.getSlot());
        // Minecraft refuses the swap when the worn piece has the enchantment effect that prevents
        // armor change (outside creative), and when the player cannot use that slot. It also
        // awards a use stat. This swap does none of these.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack back = worn.isEmpty() ? held : worn.copyAndClear();
        player.setItemSlot(type.getSlot(), player.isCreative() ? held.copy() : held.copyAndClear());
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }

    /** Built on first use, since the material holder may be bound after the item is made. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (modifiers == null) {
            ArmorMaterial m = material.value();
            ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, m.getDefense(type),
                            AttributeModifier.Operation.ADD_VALUE), type.getSlot())
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, m.toughness(),
                            AttributeModifier.Operation.ADD_VALUE), type.getSlot());
            if (m.knockbackResistance() > 0) {
                builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, m.knockbackResistance(),
                        AttributeModifier.Operation.ADD_VALUE), type.getSlot());
            }
            modifiers = builder.build();
        }
        return modifiers;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, int durability, String name) {
            this.slot = slot;
            this.durability = durability;
            this.name = name;
        }

        /** The piece's base durability times the material's multiplier. */
        public int getDurability(int multiplier) {
            return durability * multiplier;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name;
        }
    }
}
