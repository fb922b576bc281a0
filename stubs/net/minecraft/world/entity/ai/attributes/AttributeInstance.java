// Stand-in for Minecraft's AttributeInstance: a base value plus modifiers, computed by operation.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Has no save or load of its own here, unlike the game's class.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<AttributeModifier.Operation, Map<ResourceLocation, AttributeModifier>> byOperation =
            new EnumMap<>(AttributeModifier.Operation.class);
    private final Map<ResourceLocation, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new LinkedHashMap<>();
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
        for (AttributeModifier.Operation op : AttributeModifier.Operation.values()) {
            byOperation.put(op, new LinkedHashMap<>());
        }
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            this.baseValue = value;
            setDirty();
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifierById.values());
    }

    public Map<ResourceLocation, AttributeModifier> getModifiers(AttributeModifier.Operation operation) {
        return Collections.unmodifiableMap(byOperation.get(operation));
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifierById.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifierById.containsKey(id);
    }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.putIfAbsent(modifier.id(), modifier);
        if (old != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        byOperation.get(modifier.operation()).put(modifier.id(), modifier);
        setDirty();
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.put(modifier.id(), modifier);
        if (old != null) {
            byOperation.get(old.operation()).remove(old.id());
        }
        byOperation.get(modifier.operation()).put(modifier.id(), modifier);
        setDirty();
    }

    public void addTransientModifier(AttributeModifier modifier) {
        addModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.put(modifier.id(), modifier);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addPermanentModifier(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier old = modifierById.remove(id);
        if (old == null) {
            return false;
        }
        byOperation.get(old.operation()).remove(id);
        permanentModifiers.remove(id);
        setDirty();
        return true;
    }

    public void removeModifiers() {
        for (AttributeModifier m : getModifiers()) {
            removeModifier(m.id());
        }
    }

    public Set<AttributeModifier> getPermanentModifiers() {
        return Set.copyOf(permanentModifiers.values());
    }

    protected void setDirty() {
        this.dirty = true;
        // A null callback is skipped here; the game's instance calls it without a check.
        if (onDirty != null) {
            onDirty.accept(this);
        }
    }

    public double getValue() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }

    private double calculateValue() {
        double base = getBaseValue();
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.ADD_VALUE).values()) {
            base += m.amount();
        }
        double total = base;
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.ADD_MULTIPLIED_BASE).values()) {
            total += base * m.amount();
        }
        for (AttributeModifier m : byOperation.get(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL).values()) {
            total *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(total);
    }

    /** Copies base value and permanent modifiers from another instance (used on respawn). */
    public void replaceFrom(AttributeInstance other) {
        this.baseValue = other.baseValue;
        modifierById.clear();
        permanentModifiers.clear();
        for (Map<ResourceLocation, AttributeModifier> m : byOperation.values()) {
            m.clear();
        }
        for (AttributeModifier m : other.permanentModifiers.values()) {
            // Only permanent modifiers are copied here; the game's replaceFrom also copies
            // transient ones along with their per-operation grouping.
            addPermanentModifier(m);
        }
        setDirty();
    }
}
