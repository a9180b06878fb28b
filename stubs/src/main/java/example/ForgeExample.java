package example;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton;
import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import yesman.epicfight.api.client.forgeevent.RegisterResourceLayersEvent;

/**
 * Example that starts the mod on the stand-ins. Its constructor is a plain stand-in for Forge's
 * loader part: it reads the modId from META-INF/mods.toml, constructs the @Mod class of that id
 * and registers the static @SubscribeEvent methods of the mod's FORGE-bus subscribers for the
 * side. main plays the game's part from its arguments.
 */
public final class ForgeExample {
    public final Object mod;
    public final List<Method> handlers = new ArrayList<Method>();

    public ForgeExample(Dist side) throws Exception {
        URI uri = ForgeExample.class.getClassLoader().getResource("META-INF/mods.toml").toURI();

        if (uri.getScheme().equals("jar")) {
            FileSystems.newFileSystem(uri, Map.of());
        }

        Path file = Path.of(uri);
        // Only the first modId in the file counts here; Forge loads every mod entry in mods.toml.
        Matcher toml = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

        if (!toml.find()) {
            throw new IllegalStateException("no modId in " + file);
        }

        String modId = toml.group(1);

        // The mod's classes are those below the folder or jar that holds META-INF/mods.toml.
        Path root = file.getParent().getParent();
        Object constructed = null;

        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                String name = root.relativize(path).toString();

                if (!name.endsWith(".class")) {
                    continue;
                }

                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
                Mod mod = type.getAnnotation(Mod.class);
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);

                if (mod != null && mod.value().equals(modId)) {
                    constructed = type.getConstructor().newInstance();
                }

                // MOD-bus subscribers are dropped here; Forge registers them on the mod's event
                // bus.
                if (subscriber == null
                        || !subscriber.modid().equals(modId)
                        || subscriber.bus() != Mod.EventBusSubscriber.Bus.FORGE
                        || !Arrays.asList(subscriber.value()).contains(side)) {
                    continue;
                }

                for (Method method : type.getMethods()) {
                    if (Modifier.isStatic(method.getModifiers()) && method.isAnnotationPresent(SubscribeEvent.class)) {
                        handlers.add(method);
                    }
                }
            }
        }

        if (constructed == null) {
            throw new IllegalStateException("no @Mod class for " + modId);
        }

        mod = constructed;
    }

    /** Hands the event to each registered handler whose parameter accepts it. */
    public void post(Object event) throws Exception {
        // This runs handlers in list order with no priority or cancellation, unlike Forge's
        // EventBus.
        for (Method handler : handlers) {
            if (handler.getParameterTypes()[0].isInstance(event)) {
                handler.invoke(null, event);
            }
        }
    }

    /**
     * Arguments: the side (client or server), the item ids to register, the other mod ids to
     * report loaded (- for none), then the entities to spawn for one summoner (zombie, skeleton,
     * any other word a plain entity).
     */
    public static void main(String[] args) throws Exception {
        for (String id : args[1].split(",")) {
            ForgeRegistries.ITEMS.entries.put(new ResourceLocation(id), new Item(id));
        }

        ModList.get().loaded.addAll(Arrays.asList(args[2].split(",")));
        ForgeExample forge = new ForgeExample(args[0].equals("client") ? Dist.CLIENT : Dist.DEDICATED_SERVER);

        if (args[0].equals("client")) {
            RegisterResourceLayersEvent layers = new RegisterResourceLayersEvent();
            forge.post(layers);
            layers.getLayers().forEach((key, factory) ->
                    System.out.println("layer " + key + ": " + factory.apply(null).getClass().getName()));
        }

        Level level = new Level(false);
        Entity summoner = new Entity();
        List<Entity> spawned = new ArrayList<Entity>();

        for (int i = 3; i < args.length; i++) {
            spawned.add(args[i].equals("zombie") ? new SummonedZombie(summoner)
                    : args[i].equals("skeleton") ? new SummonedSkeleton(summoner) : new Entity());
            forge.post(new EntityJoinLevelEvent(spawned.get(i - 3), level));
        }

        forge.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));

        for (int i = 3; i < args.length; i++) {
            Entity entity = spawned.get(i - 3);
            ItemStack held = entity.getItemBySlot(EquipmentSlot.MAINHAND);
            System.out.println(args[i] + ": " + (held == null ? "empty" : held.getItem())
                    + (entity instanceof SummonedSkeleton ? ", goal " + ((SummonedSkeleton) entity).getGoal() : ""));
        }
    }
}
