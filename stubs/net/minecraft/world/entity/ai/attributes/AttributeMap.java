// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made on demand from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeMap {
    /** Instances by attribute value, so a registry holder and a deferred holder of one attribute meet. */
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // This stub gives each new instance a no-op change callback, so nothing is marked dirty,
        // whereas Minecraft's map records the change.
        return attributes.computeIfAbsent(attribute.value(), a -> supplier.createInstance(i -> { }, attribute));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value()) != null || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getModifier(id) != null : supplier.hasModifier(attribute, id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        // This returns all instances made so far, whereas Minecraft keeps only the client-syncable
        // ones.
        return attributes.values();
    }
}
