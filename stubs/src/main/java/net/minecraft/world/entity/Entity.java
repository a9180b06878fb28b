package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Plain stand-in for Minecraft's Entity: a UUID, the stacks held in its equipment slots and
 * Forge's persistent data, which the game saves with the entity.
 */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<EquipmentSlot, ItemStack>(EquipmentSlot.class);
    private final CompoundTag persistentData = new CompoundTag();

    public UUID getUUID() {
        return uuid;
    }

    /** The stack in the slot, or null when it is empty. */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Empty gives null here; Minecraft gives ItemStack.EMPTY.
        return equipment.get(slot);
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
