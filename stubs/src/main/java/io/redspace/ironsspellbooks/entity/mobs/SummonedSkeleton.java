package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Plain stand-in for Iron's Spellbooks' summoned skeleton, whose goal follows its main-hand item. */
public class SummonedSkeleton extends Entity {
    private final Entity summoner;
    private String goal;

    public SummonedSkeleton(Entity summoner) {
        this.summoner = summoner;
    }

    public Entity getSummoner() {
        return summoner;
    }

    /** Ranged with a bow in the main hand, melee otherwise. */
    public void reassessWeaponGoal() {
        ItemStack held = getItemBySlot(EquipmentSlot.MAINHAND);
        goal = held != null && held.getItem().toString().equals("minecraft:bow") ? "ranged" : "melee";
    }

    /** The goal set by the last reassessment, or null before any. */
    public String getGoal() {
        return goal;
    }
}
