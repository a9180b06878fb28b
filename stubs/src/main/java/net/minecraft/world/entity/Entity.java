package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** Plain stand-in for Minecraft's Entity: a UUID and the stacks held in its equipment slots. */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<EquipmentSlot, ItemStack>(EquipmentSlot.class);

    public UUID getUUID() {
        return uuid;
    }

    /** The stack in the slot, or null when it is empty. */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
