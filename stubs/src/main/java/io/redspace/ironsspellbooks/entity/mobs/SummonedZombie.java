package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

/** Plain stand-in for Iron's Spellbooks' summoned zombie. */
public class SummonedZombie extends Entity {
    private final Entity summoner;

    /**
     * Takes no level, unlike Iron's Spellbooks' constructors.
     */
    public SummonedZombie(Entity summoner) {
        this.summoner = summoner;
    }

    public Entity getSummoner() {
        return summoner;
    }
}
