package net.minecraft.world.entity;

/** Plain stand-in for Minecraft's EquipmentSlot. */
public enum EquipmentSlot {
    /**
     * Minecraft has more slots.
     */
    MAINHAND
}
