/*
 * Drives WeaponPoolEvents' handlers by hand. Each test fills the item registry and the loaded-mod
 * list, posts join events for summons on a level, then a server tick, and reads each summon's
 * main-hand item. Summons are not armed on joining but on the next END-phase tick. The tests also
 * pin down the bow and ranged goal for a summoner's first skeleton, the vanilla fallbacks,
 * mod-gated ids, a cap of 512 per tick and the tier bias. The registry and the mod list are
 * static, so clear runs before each test.
 */
package belvador.ironsepicfight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton;
import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeaponPoolEventsTest {
    /**
     * One server-side level for all tests; isClientSide being false is what lets a join count.
     */
    private static final Level SERVER = new Level(false);
    /**
     * Mutable, so the static block below can add to it.
     */
    private static final List<String> EPIC = new ArrayList<String>(List.of("epicfight:uchigatana"));

    static {
        // Six materials times five types add 30 ids of the form material_type, such as
        // epicfight:iron_tachi, so the pool has 31 ids in all.
        for (String material : new String[]{"wooden", "stone", "iron", "golden", "diamond", "netherite"}) {
            for (String type : new String[]{"dagger", "longsword", "greatsword", "spear", "tachi"}) {
                EPIC.add("epicfight:" + material + "_" + type);
            }
        }
    }

    @BeforeEach
    void clear() {
        // Without this, entries from one test would leak into the next, and the fallback and
        // mod-gated tests depend on exactly what is registered.
        ForgeRegistries.ITEMS.entries.clear();
        ModList.get().loaded.clear();
    }

    /**
     * Each id maps to an Item whose toString is that id, which held relies on.
     */
    private static void register(List<String> ids) {
        for (String id : ids) {
            ForgeRegistries.ITEMS.entries.put(new ResourceLocation(id), new Item(id));
        }
    }

    private static void join(Level level, Entity... entities) {
        for (Entity entity : entities) {
            WeaponPoolEvents.onEntityJoin(new EntityJoinLevelEvent(entity, level));
        }
    }

    private static void tick(TickEvent.Phase phase) {
        WeaponPoolEvents.onServerTick(new TickEvent.ServerTickEvent(phase));
    }

    /**
     * Gives the main-hand item's id, or null when the slot was never set, which the tests read as
     * unarmed.
     */
    private static String held(Entity entity) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.MAINHAND);
        return stack == null ? null : stack.getItem().toString();
    }

    @Test
    void summonsJoiningAServerLevelHoldAPoolWeaponAfterTheEndTick() {
        register(EPIC);
        Entity summoner = new Entity();
        // No bow is registered here, so even the skeleton must get a pool weapon.
        Entity[] summons = {new SummonedZombie(summoner), new SummonedZombie(summoner), new SummonedSkeleton(summoner)};

        join(SERVER, summons);
        // Arming happens on this END tick; without it every held would still be null.
        tick(TickEvent.Phase.END);

        for (Entity summon : summons) {
            assertTrue(EPIC.contains(held(summon)), held(summon));
        }
    }

    /**
     * Groups are per summoner, so otherArcher, with a summoner of its own, is also first and also
     * gets a bow. A ranged goal can only come from a reassessment made after the bow is in hand.
     */
    @Test
    void firstSkeletonOfEachSummonersGroupGetsABowAndARangedGoal() {
        register(EPIC);
        register(List.of("minecraft:bow"));
        Entity first = new Entity();
        SummonedSkeleton archer = new SummonedSkeleton(first);
        SummonedSkeleton fighter = new SummonedSkeleton(first);
        SummonedSkeleton otherArcher = new SummonedSkeleton(new Entity());

        join(SERVER, archer, fighter, otherArcher);
        tick(TickEvent.Phase.END);

        assertEquals("minecraft:bow", held(archer));
        assertEquals("ranged", archer.getGoal());
        assertTrue(EPIC.contains(held(fighter)), held(fighter));
        assertEquals("melee", fighter.getGoal());
        assertEquals("minecraft:bow", held(otherArcher));
        assertEquals("ranged", otherArcher.getGoal());
    }

    @Test
    void aSummonRejoiningALevelKeepsItsWeapon() {
        register(EPIC);
        register(List.of("minecraft:bow"));
        SummonedSkeleton archer = new SummonedSkeleton(new Entity());
        join(SERVER, archer);
        tick(TickEvent.Phase.END);

        // A second join and tick of the same skeleton must leave the bow in place rather than draw
        // a new weapon.
        join(SERVER, archer);
        tick(TickEvent.Phase.END);

        assertEquals("minecraft:bow", held(archer));
    }

    @Test
    void missingIdsAreSkippedAndVanillaFallbacksUsedWhenNoPoolIdIsRegistered() {
        // Netherite_tachi is the only pool id registered, so unregistered pool ids must be
        // skipped: all five draws land on it.
        register(List.of("epicfight:netherite_tachi", "minecraft:iron_sword"));
        Entity summoner = new Entity();
        for (int i = 0; i < 5; i++) {
            Entity zombie = new SummonedZombie(summoner);
            join(SERVER, zombie);
            tick(TickEvent.Phase.END);
            assertEquals("epicfight:netherite_tachi", held(zombie));
        }

        // Resets the registry, so this half sees only vanilla ids.
        clear();
        register(List.of("minecraft:bow", "minecraft:iron_sword", "minecraft:stone_sword"));
        summoner = new Entity();
        Entity[] summons = {new SummonedSkeleton(summoner), new SummonedSkeleton(summoner), new SummonedZombie(summoner)};
        join(SERVER, summons);
        tick(TickEvent.Phase.END);
        // With no pool id registered, both skeletons get the bow, not only the first, and the
        // zombie gets iron_sword even though stone_sword is also registered.
        assertEquals("minecraft:bow", held(summons[0]));
        assertEquals("minecraft:bow", held(summons[1]));
        assertEquals("minecraft:iron_sword", held(summons[2]));
    }

    @Test
    void cdmovesetAndWomWeaponsArePickedOnlyWhileThoseModsAreLoaded() {
        register(List.of("cdmoveset:katana", "wom:iron_staff", "minecraft:iron_sword"));
        // Each round marks one mod as loaded: none, then cdmoveset, then wom. No epicfight id is
        // registered, so the expected item is that mod's weapon, or iron_sword when none is
        // loaded.
        String[] loaded = {null, "cdmoveset", "wom"};
        String[] expected = {"minecraft:iron_sword", "cdmoveset:katana", "wom:iron_staff"};

        for (int i = 0; i < loaded.length; i++) {
            // Cleared every round so that only this round's mod counts as loaded.
            ModList.get().loaded.clear();
            if (loaded[i] != null) {
                ModList.get().loaded.add(loaded[i]);
            }
            Entity zombie = new SummonedZombie(new Entity());
            join(SERVER, zombie);
            tick(TickEvent.Phase.END);
            assertEquals(expected[i], held(zombie));
        }
    }

    @Test
    void nothingIsArmedOnAClientLevelForOtherEntitiesOrInTheStartPhase() {
        register(EPIC);
        Entity onClient = new SummonedZombie(new Entity());
        Entity plain = new Entity();
        Entity onServer = new SummonedZombie(new Entity());

        // A client-side level; this zombie must stay unarmed even after the END tick.
        join(new Level(true), onClient);
        join(SERVER, plain, onServer);
        // A START-phase tick must arm nothing, so onServer stays empty until the END tick below.
        tick(TickEvent.Phase.START);
        assertNull(held(onServer));

        tick(TickEvent.Phase.END);
        assertNull(held(onClient));
        assertNull(held(plain));
        assertTrue(EPIC.contains(held(onServer)));
    }

    @Test
    void atMost512SummonsAreArmedATickAndTheRestOnTheNext() {
        register(EPIC);
        Entity summoner = new Entity();
        List<Entity> summons = new ArrayList<Entity>();
        // 513 joins exceed the per-tick limit by one: the first END tick arms exactly 512, and the
        // second reaches summons.get(512).
        for (int i = 0; i < 513; i++) {
            summons.add(new SummonedZombie(summoner));
        }
        join(SERVER, summons.toArray(new Entity[0]));

        tick(TickEvent.Phase.END);
        assertEquals(512, summons.stream().filter(summon -> held(summon) != null).count());
        tick(TickEvent.Phase.END);
        assertTrue(held(summons.get(512)) != null);
    }

    @Test
    void laterSummonsOfAGroupLeanToHigherTiers() {
        register(EPIC);
        // 1000 groups of ten zombies each; tierZero[i] counts how often a group's i-th summon drew
        // a wooden or stone weapon.
        int groups = 1000;
        int[] tierZero = new int[10];

        for (int group = 0; group < groups; group++) {
            Entity summoner = new Entity();
            Entity[] summons = new Entity[10];
            for (int i = 0; i < summons.length; i++) {
                summons[i] = new SummonedZombie(summoner);
            }
            join(SERVER, summons);
            tick(TickEvent.Phase.END);
            for (int i = 0; i < summons.length; i++) {
                if (held(summons[i]).matches("epicfight:(wooden|stone)_.*")) {
                    tierZero[i]++;
                }
            }
        }

        // Tier 0 holds about 30% of the weight at a group's first summon and 15% at its tenth.
        assertTrue(tierZero[0] > 0.225 * groups, "first: " + tierZero[0]);
        // 0.225 lies midway between the 30% and 15% shares: about 300 first summons and 150 tenth
        // summons are expected, so each side clears 225 by about 75.
        assertTrue(tierZero[9] < 0.225 * groups, "tenth: " + tierZero[9]);
    }
}
