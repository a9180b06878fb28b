/*
 * Gives summoned zombies and skeletons a main-hand weapon on the server. A join handler marks each
 * new summon with a saved flag and queues it, and the end-of-tick handler drains the queue and
 * equips each entry. Summons from the same summoner within a sliding 1.5 second window form a
 * group. The group's running count shifts weighted picks toward higher tiers, and the first
 * skeleton of a group that can take a bow gets one. Ids missing from the item registry are dropped
 * and redrawn, then vanilla fallbacks are tried. Most game calls go through reflection, and
 * failures are swallowed.
 */
package belvador.ironsepicfight;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = IronsEpicFightSummonFix.MODID,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class WeaponPoolEvents {

    /**
     * Compared with the exact runtime class name, so subclasses of these summons are not matched.
     */
    private static final String SUMMONED_ZOMBIE =
            "io.redspace.ironsspellbooks.entity.mobs.SummonedZombie";
    private static final String SUMMONED_SKELETON =
            "io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton";

    /**
     * Keyed by summonerKey and read or updated only through groupFor, which applyWeapon calls from
     * the server tick; pruned by cleanupGroups.
     */
    private static final Map<String, GroupState> GROUPS =
            new ConcurrentHashMap<String, GroupState>();
    /**
     * Filled by onEntityJoin and drained by onServerTick; it holds plain objects, so applyWeapon
     * checks the class again.
     */
    private static final Queue<Object> PENDING = new ConcurrentLinkedQueue<Object>();

    /**
     * Largest gap allowed between two summons of one summoner for them to share a group; each
     * summon restarts the gap. Summons at 0, 1000 and 2400 ms stay in one group, while a gap of
     * 1600 ms starts a new one.
     */
    private static final long GROUP_WINDOW_MS = 1500L;

    // Saved with the entity, so a summon that rejoins after a reload or a dimension change is
    // not armed again.
    private static final String ARMED = IronsEpicFightSummonFix.MODID + ":armed";

    /**
     * Base table, always in the pool. Each entry is an item id, a relative weight and a tier from
     * 0 to 3, which adjustedWeight scales by summon order.
     */
    private static final WeaponEntry[] EPIC = new WeaponEntry[]{
            weapon("epicfight:wooden_dagger", 5, 0),
            weapon("epicfight:stone_dagger", 8, 0),
            weapon("epicfight:iron_dagger", 12, 1),
            weapon("epicfight:golden_dagger", 7, 1),
            weapon("epicfight:diamond_dagger", 8, 2),
            weapon("epicfight:netherite_dagger", 3, 3),

            weapon("epicfight:wooden_longsword", 5, 0),
            weapon("epicfight:stone_longsword", 8, 0),
            weapon("epicfight:iron_longsword", 12, 1),
            weapon("epicfight:golden_longsword", 7, 1),
            weapon("epicfight:diamond_longsword", 8, 2),
            weapon("epicfight:netherite_longsword", 3, 3),

            weapon("epicfight:wooden_greatsword", 4, 0),
            weapon("epicfight:stone_greatsword", 7, 0),
            weapon("epicfight:iron_greatsword", 10, 1),
            weapon("epicfight:golden_greatsword", 6, 1),
            weapon("epicfight:diamond_greatsword", 7, 2),
            weapon("epicfight:netherite_greatsword", 2, 3),

            weapon("epicfight:wooden_spear", 5, 0),
            weapon("epicfight:stone_spear", 8, 0),
            weapon("epicfight:iron_spear", 11, 1),
            weapon("epicfight:golden_spear", 7, 1),
            weapon("epicfight:diamond_spear", 8, 2),
            weapon("epicfight:netherite_spear", 3, 3),

            weapon("epicfight:wooden_tachi", 4, 0),
            weapon("epicfight:stone_tachi", 7, 0),
            weapon("epicfight:iron_tachi", 10, 1),
            weapon("epicfight:golden_tachi", 6, 1),
            weapon("epicfight:diamond_tachi", 7, 2),
            weapon("epicfight:netherite_tachi", 2, 3),

            weapon("epicfight:uchigatana", 5, 2)
    };

    /**
     * Added to the pool only when cdmoveset is loaded; it is the only table with tier 4 entries,
     * which take the default branch in adjustedWeight.
     */
    private static final WeaponEntry[] RESURRECTION = new WeaponEntry[]{
            weapon("cdmoveset:s_wooden_greatsword", 3, 0),
            weapon("cdmoveset:s_stone_greatsword", 5, 0),
            weapon("cdmoveset:s_iron_greatsword", 8, 1),
            weapon("cdmoveset:s_golden_greatsword", 5, 1),
            weapon("cdmoveset:s_diamond_greatsword", 5, 2),
            weapon("cdmoveset:s_netherite_greatsword", 2, 3),

            weapon("cdmoveset:s_wooden_longsword", 3, 0),
            weapon("cdmoveset:s_stone_longsword", 5, 0),
            weapon("cdmoveset:s_iron_longsword", 8, 1),
            weapon("cdmoveset:s_golden_longsword", 5, 1),
            weapon("cdmoveset:s_diamond_longsword", 5, 2),
            weapon("cdmoveset:s_netherite_longsword", 2, 3),

            weapon("cdmoveset:s_wooden_spear", 3, 0),
            weapon("cdmoveset:s_stone_spear", 5, 0),
            weapon("cdmoveset:s_iron_spear", 8, 1),
            weapon("cdmoveset:s_golden_spear", 5, 1),
            weapon("cdmoveset:s_diamond_spear", 5, 2),
            weapon("cdmoveset:s_netherite_spear", 2, 3),

            weapon("cdmoveset:s_wooden_tachi", 3, 0),
            weapon("cdmoveset:s_stone_tachi", 5, 0),
            weapon("cdmoveset:s_iron_tachi", 8, 1),
            weapon("cdmoveset:s_golden_tachi", 5, 1),
            weapon("cdmoveset:s_diamond_tachi", 5, 2),
            weapon("cdmoveset:s_netherite_tachi", 2, 3),

            weapon("cdmoveset:s_iron_dagger", 7, 1),
            weapon("cdmoveset:s_diamond_dagger", 4, 2),
            weapon("cdmoveset:s_netherite_dagger", 2, 3),

            weapon("cdmoveset:katana", 4, 2),
            weapon("cdmoveset:great_tachi", 2, 3),
            weapon("cdmoveset:phantom_katana", 1, 4),
            weapon("cdmoveset:yamato", 1, 4)
    };

    /**
     * Added to the pool only when wom is loaded.
     */
    private static final WeaponEntry[] WOM = new WeaponEntry[]{
            weapon("wom:wooden_staff", 4, 0),
            weapon("wom:stone_staff", 6, 0),
            weapon("wom:iron_staff", 8, 1),
            weapon("wom:golden_staff", 5, 1),
            weapon("wom:diamond_staff", 5, 2),
            weapon("wom:netherite_staff", 2, 3),

            weapon("wom:stone_greataxe", 5, 0),
            weapon("wom:iron_greataxe", 8, 1),
            weapon("wom:golden_greataxe", 5, 1),
            weapon("wom:diamond_greataxe", 5, 2),
            weapon("wom:netherite_greataxe", 2, 3)
    };

    private WeaponPoolEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        try {
            // If the side cannot be read, isClientLevel returns false, so the entity is handled as
            // server side.
            if (isClientLevel(event.getLevel())) {
                return;
            }

            Entity entity = event.getEntity();
            String className = entity.getClass().getName();

            if (!SUMMONED_ZOMBIE.equals(className) && !SUMMONED_SKELETON.equals(className)) {
                return;
            }

            // A summon already carrying the flag was queued before and is skipped. Setting the
            // flag before queueing also stops a second join of the same entity from queueing it
            // twice.
            if (entity.getPersistentData().getBoolean(ARMED)) {
                return;
            }

            entity.getPersistentData().putBoolean(ARMED, true);

            // Equipping is deferred to the end of a server tick rather than done inside the join
            // event.
            PENDING.offer(entity);
        } catch (Throwable ignored) {
            // Never let a failure here break the entity spawn.
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Without this check the queue would be drained in both the start and end phases of every
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // At most 512 spawns are handled per tick; any remainder stays queued for the next tick.
        for (int processed = 0; processed < 512; processed++) {
            Object spawn = PENDING.poll();

            if (spawn == null) {
                break;
            }

            // A failure drops only this spawn. It is not requeued and its saved flag stays set, so
            // it is never armed again.
            try {
                applyWeapon(spawn);
            } catch (Throwable ignored) {
                // Intentionally silent.
            }
        }
    }

    private static void applyWeapon(Object spawn) {
        String className = spawn.getClass().getName();

        if (!SUMMONED_ZOMBIE.equals(className) && !SUMMONED_SKELETON.equals(className)) {
            return;
        }

        GroupState group = groupFor(spawn);
        // Pre-increment makes the first summon of a group index 1, which weightedPick maps to no
        // tier shift; a bow skeleton still uses up an index.
        int summonIndex = ++group.spawnCount;

        // Only skeletons try this, and only until one in the group is equipped with a bow. If
        // equipping the bow fails, the flag stays false and the next skeleton tries again.
        if (SUMMONED_SKELETON.equals(className)
                && !group.bowSkeleton
                && equip(spawn, "minecraft:bow")) {
            group.bowSkeleton = true;
            reassessSkeleton(spawn, className);
            return;
        }

        // The pool is rebuilt on every call, so entries removed below affect only this one summon.
        List<WeaponEntry> pool = new ArrayList<WeaponEntry>();
        Collections.addAll(pool, EPIC);

        if (isModLoaded("cdmoveset")) {
            Collections.addAll(pool, RESURRECTION);
        }

        if (isModLoaded("wom")) {
            Collections.addAll(pool, WOM);
        }

        // Each round draws one entry and drops it if it cannot be equipped, so the loop makes at
        // most one attempt per entry.
        while (!pool.isEmpty()) {
            WeaponEntry picked = weightedPick(pool, summonIndex);

            // weightedPick returns null only when the total weight is not positive, which the 0.05
            // floor rules out for a non-empty pool.
            if (picked == null) {
                break;
            }

            if (equip(spawn, picked.id)) {
                reassessSkeleton(spawn, className);
                return;
            }

            pool.remove(picked);
        }

        // Reached only when no pool entry could be equipped. Skeletons try a bow first, and if
        // every fallback fails the summon keeps whatever it already holds.
        String[] fallbacks = SUMMONED_SKELETON.equals(className)
                ? new String[]{"minecraft:bow", "minecraft:iron_sword", "minecraft:stone_sword"}
                : new String[]{"minecraft:iron_sword", "minecraft:stone_sword"};

        for (String fallback : fallbacks) {
            if (equip(spawn, fallback)) {
                reassessSkeleton(spawn, className);
                return;
            }
        }
    }

    /**
     * Reads the level's client-side flag by reflection: first from a public no-argument boolean
     * isClientSide method, then from the public field named below. A null level, or failure of
     * both lookups, gives false.
     */
    private static boolean isClientLevel(Object level) {
        if (level == null) {
            return false;
        }

        try {
            for (Method method : level.getClass().getMethods()) {
                if (method.getParameterCount() == 0
                        && method.getReturnType() == boolean.class
                        && method.getName().equals("isClientSide")) {
                    return (Boolean) method.invoke(level);
                }
            }
        } catch (Throwable ignored) {
        }

        // Fallback: read the SRG-named client-side field directly.
        try {
            return level.getClass().getField("f_46443_").getBoolean(level);
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Later summons in a group shift the weights toward higher tiers.
    private static WeaponEntry weightedPick(List<WeaponEntry> pool, int summonIndex) {
        // The shift grows linearly from 0 at summon index 1 to 1 at index 10 and stays at 1 after
        // that; index 5 gives 4/9, about 0.44.
        double epicMultiplier = Math.min(1.0D, Math.max(0, summonIndex - 1) / 9.0D);
        double total = 0.0D;

        for (WeaponEntry entry : pool) {
            total += adjustedWeight(entry, epicMultiplier);
        }

        if (total <= 0.0D) {
            return null;
        }

        // Draws a point in [0, total) and walks the pool subtracting each weight. With weights 5
        // and 8 and a draw of 6.2, the first step leaves 1.2 and the second goes negative, so the
        // second entry is picked.
        double selected = ThreadLocalRandom.current().nextDouble(total);

        for (WeaponEntry entry : pool) {
            selected -= adjustedWeight(entry, epicMultiplier);

            if (selected < 0.0D) {
                return entry;
            }
        }

        // Reached only if rounding keeps the running value from dropping below zero; the last
        // entry is then returned.
        return pool.get(pool.size() - 1);
    }

    /**
     * Scales the base weight by tier. At full shift, tier 0 drops to 70 percent, while tiers 1, 2,
     * 3 and above rise to 135, 200, 270 and 320 percent. For example, a tier 0 weight of 8 becomes
     * 5.6 and a tier 3 weight of 2 becomes 5.4.
     */
    private static double adjustedWeight(WeaponEntry entry, double epicMultiplier) {
        double tierMultiplier;

        switch (entry.tier) {
            case 0:
                tierMultiplier = 1.0D - 0.30D * epicMultiplier;
                break;
            case 1:
                tierMultiplier = 1.0D + 0.35D * epicMultiplier;
                break;
            case 2:
                tierMultiplier = 1.0D + 1.00D * epicMultiplier;
                break;
            case 3:
                tierMultiplier = 1.0D + 1.70D * epicMultiplier;
                break;
            default:
                tierMultiplier = 1.0D + 2.20D * epicMultiplier;
                break;
        }

        // The floor matters only for weights of zero or less; it keeps such entries drawable and
        // every pool total positive.
        return Math.max(0.05D, entry.weight * tierMultiplier);
    }

    /**
     * Starts a new group when the summoner has none or its last summon is more than the window
     * ago. Otherwise it reuses the group and refreshes lastSeen on each call.
     */
    private static GroupState groupFor(Object spawn) {
        long now = System.currentTimeMillis();
        String key = summonerKey(spawn);

        GroupState state = GROUPS.get(key);

        if (state == null || now - state.lastSeen > GROUP_WINDOW_MS) {
            state = new GroupState(now);
            GROUPS.put(key, state);
        }

        state.lastSeen = now;
        // Cleanup runs after the refresh, so the group about to be returned is never pruned.
        cleanupGroups(now);

        return state;
    }

    /**
     * Keys a group by the summoner's UUID string, taken from the first public no-argument method
     * with either name below that returns non-null, and otherwise by the summoner's toString.
     * Summons with no summoner, or whose lookup throws, all share the "world" key and so one
     * group.
     */
    private static String summonerKey(Object spawn) {
        try {
            Object summoner = spawn.getClass().getMethod("getSummoner").invoke(spawn);

            if (summoner == null) {
                return "world";
            }

            for (Method method : summoner.getClass().getMethods()) {
                if (method.getParameterCount() != 0) {
                    continue;
                }

                if (method.getName().equals("getUUID") || method.getName().equals("m_20148_")) {
                    Object uuid = method.invoke(summoner);

                    if (uuid != null) {
                        return uuid.toString();
                    }
                }
            }

            return summoner.toString();
        } catch (Throwable ignored) {
            return "world";
        }
    }

    /**
     * Pruning runs only once 64 or more groups exist, then drops every group idle for more than 10
     * seconds; below that size, stale groups are kept.
     */
    private static void cleanupGroups(long now) {
        if (GROUPS.size() < 64) {
            return;
        }

        Iterator<Map.Entry<String, GroupState>> iterator = GROUPS.entrySet().iterator();

        while (iterator.hasNext()) {
            GroupState group = iterator.next().getValue();

            if (now - group.lastSeen > 10_000L) {
                iterator.remove();
            }
        }
    }

    /**
     * Calls ModList.get().isLoaded through reflection; any failure counts as not loaded, which
     * leaves that extra table out of the pool.
     */
    private static boolean isModLoaded(String modId) {
        try {
            Class<?> modList = Class.forName("net.minecraftforge.fml.ModList");
            Object instance = modList.getMethod("get").invoke(null);

            return (Boolean) modList
                    .getMethod("isLoaded", String.class)
                    .invoke(instance, modId);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Looks the id up in the Forge item registry and, if it is present, puts a one-item stack of
     * it in the spawn's main hand. Returns true only when the slot setter was invoked without
     * throwing. A missing id, missing registry methods or any exception give false, and
     * applyWeapon then tries another id.
     */
    private static boolean equip(Object spawn, String itemId) {
        try {
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");

            // The single-string constructor splits the id at the colon into namespace and path.
            Object key = resourceLocationClass
                    .getConstructor(String.class)
                    .newInstance(itemId);

            Class<?> forgeRegistriesClass = Class.forName("net.minecraftforge.registries.ForgeRegistries");
            Object items = forgeRegistriesClass.getField("ITEMS").get(null);

            Method containsKey = null;
            Method getValue = null;

            for (Method method : items.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();

                // Only methods taking exactly one ResourceLocation are kept, so overloads with
                // other parameters are not chosen.
                if (parameters.length != 1 || parameters[0] != resourceLocationClass) {
                    continue;
                }

                if (method.getName().equals("containsKey")) {
                    containsKey = method;
                }

                if (method.getName().equals("getValue")) {
                    getValue = method;
                }
            }

            if (containsKey == null || getValue == null) {
                return false;
            }

            // An id absent from the registry stops here before getValue is called.
            if (!Boolean.TRUE.equals(containsKey.invoke(items, key))) {
                return false;
            }

            Object item = getValue.invoke(items, key);

            if (item == null) {
                return false;
            }

            Class<?> itemLikeClass = Class.forName("net.minecraft.world.level.ItemLike");
            Class<?> itemStackClass = Class.forName("net.minecraft.world.item.ItemStack");

            Object stack = itemStackClass
                    .getConstructor(itemLikeClass)
                    .newInstance(item);

            Class<?> equipmentSlotClass = Class.forName("net.minecraft.world.entity.EquipmentSlot");
            Object mainhand = equipmentSlotClass.getField("MAINHAND").get(null);

            Method setItemSlot = null;

            // Takes the first public method with an (EquipmentSlot, ItemStack) signature and uses
            // it to set the main-hand item.
            for (Method method : spawn.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();

                if (parameters.length == 2
                        && parameters[0] == equipmentSlotClass
                        && parameters[1] == itemStackClass) {
                    setItemSlot = method;
                    break;
                }
            }

            if (setItemSlot == null) {
                return false;
            }

            setItemSlot.invoke(spawn, mainhand, stack);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * For skeletons only, invokes the first public no-argument method with either name below, so
     * the attack goal is chosen again for the item now held. If no such method exists, nothing
     * happens.
     */
    private static void reassessSkeleton(Object spawn, String className) {
        if (!SUMMONED_SKELETON.equals(className)) {
            return;
        }

        try {
            for (Method method : spawn.getClass().getMethods()) {
                if (method.getParameterCount() == 0
                        && (method.getName().equals("m_32164_")
                        || method.getName().equals("reassessWeaponGoal"))) {
                    method.invoke(spawn);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Goal reassessment is optional.
        }
    }

    private static WeaponEntry weapon(String id, int weight, int tier) {
        return new WeaponEntry(id, weight, tier);
    }

    /**
     * Pool entry: weight is the base relative chance, and tier selects the multiplier in
     * adjustedWeight.
     */
    private static final class WeaponEntry {
        final String id;
        final int weight;
        final int tier;

        WeaponEntry(String id, int weight, int tier) {
            this.id = id;
            this.weight = weight;
            this.tier = tier;
        }
    }

    /**
     * Per-summoner state: spawnCount is the running summon index, bowSkeleton records that the
     * group already has its bow skeleton, and lastSeen is the latest summon time in milliseconds.
     */
    private static final class GroupState {
        int spawnCount;
        boolean bowSkeleton;
        long lastSeen;

        GroupState(long lastSeen) {
            this.lastSeen = lastSeen;
        }
    }
}
