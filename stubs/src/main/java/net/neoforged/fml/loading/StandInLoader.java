// Stand-in for the NeoForge loader (not served here): applies the mod's mixin configs, loads the mod on the classpath
// the way NeoForge does and fires the start-up events in the game's order. Run it with `--mods epicfight,mobends` to
// mark stand-in mods as present, `--dev` for a development run, `--datagen DIR` to run data generation into DIR.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import goblinbob.mobends.standard.client.renderer.entity.AnimatedPlayerRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import yesman.epicfight.client.events.engine.RenderEngine;

public final class StandInLoader {
    public static final String NEOFORGE_VERSION = "21.1.77";

    private final ModContainer container;
    private final Object modInstance;
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final List<String> report = new ArrayList<>();

    private static StandInLoader loaded;

    public static void main(String[] args) {
        StandInLoader loader = load(args);
        loader.report.forEach(System.out::println);
    }

    /** Loads the mod once per JVM; later calls hand back the same loader. */
    public static synchronized StandInLoader load(String... args) {
        if (loaded == null) loaded = new StandInLoader(List.of(args));
        return loaded;
    }

    public ModContainer getContainer() { return container; }

    public List<String> getReport() { return report; }

    private StandInLoader(List<String> args) {
        // 1. The mod's metadata; its mixin configs are applied before any class of the game or the mod loads.
        CommentedConfig modsToml = readModsToml();
        List<String> mixinConfigs = modsToml.<List<Config>>getOrElse("mixins", List.of()).stream().map(c -> c.<String>get("config")).toList();
        StandInMixinService.weave(mixinConfigs);
        Config modEntry = modsToml.<List<Config>>get("mods").get(0);
        String modId = modEntry.get("modId");
        String version = modEntry.get("version");
        Path gameDir = Path.of(option(args, "--gamedir", "run"));
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.production = !args.contains("--dev");

        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(modId, version, modBus);
        // Minecraft, NeoForge and each --mods entry share the mod's bus here, whereas NeoForge
        // gives every mod container a bus of its own.
        ModList.get().add(new ModContainer("minecraft", "1.21.1", modBus));
        ModList.get().add(new ModContainer("neoforge", NEOFORGE_VERSION, modBus));
        ModList.get().add(container);
        for (String present : option(args, "--mods", "").split(",")) {
            if (!present.isBlank()) ModList.get().add(new ModContainer(present.trim(), "stand-in", modBus));
        }
        if (ModList.get().isLoaded("epicfight")) NeoForge.EVENT_BUS.register(RenderEngine.class);
        if (ModList.get().isLoaded("mobends")) NeoForge.EVENT_BUS.register(AnimatedPlayerRenderer.class);

        // 2. and 3. The @Mod class is constructed, then the event bus subscribers are registered.
        List<Class<?>> classes = modClasses();
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class on the class path"));
        modInstance = construct(modClass, modBus, container);
        int subscribers = 0;
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) continue;
            // On the client every matching subscriber is registered whatever sides its value
            // names, and only a dedicated server skips one; NeoForge registers a subscriber only
            // when its value holds the current dist.
            if (!Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist) && FMLEnvironment.dist == Dist.DEDICATED_SERVER) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            subscribers++;
        }

        // 4. Configs.
        List<String> configLines = new ArrayList<>();
        // Every config the mod registered, SERVER ones included, is read here from the config
        // folder at start, whereas NeoForge loads SERVER configs per world from its serverconfig
        // folder.
        for (ModConfig config : container.getConfigs()) {
            configLines.addAll(loadConfig(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()), (ModConfigSpec) config.spec()));
        }

        // 5. The start-up events, in the game's order.
        Items.bootstrap();
        // A RegisterEvent goes out for just these five registries, while NeoForge fires one for
        // every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.ARMOR_MATERIAL, BuiltInRegistries.ITEM, BuiltInRegistries.MENU,
                BuiltInRegistries.CREATIVE_MODE_TAB, NeoForgeRegistries.ATTACHMENT_TYPES)) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        dispatch(modBus, new FMLCommonSetupEvent());
        // Client setup is posted whatever FMLEnvironment.dist holds, unlike NeoForge, which fires
        // it only on the client.
        dispatch(modBus, new FMLClientSetupEvent());
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(mc.getEntityModels()));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(true));
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers));
        mc.getEntityRenderDispatcher().setPlayerRenderers(playerRenderers);
        modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        modBus.post(new RegisterMenuScreensEvent());

        // 6. Data generation.
        String datagen = option(args, "--datagen", null);
        int providers = -1;
        if (datagen != null) {
            DataGenerator generator = new DataGenerator(Path.of(datagen));
            modBus.post(new GatherDataEvent(generator, true, true));
            providers = generator.run();
        }

        // 7. What was done.
        report.add("Loaded " + modId + " " + version + " (" + modClass.getName() + "), " + subscribers + " event bus subscribers"
                + (mixinConfigs.isEmpty() ? "" : ", mixin config " + String.join(", ", mixinConfigs)));
        report.add("items: " + count(BuiltInRegistries.ITEM, modId));
        report.add("creative tabs: " + count(BuiltInRegistries.CREATIVE_MODE_TAB, modId));
        report.add("menu types: " + count(BuiltInRegistries.MENU, modId));
        report.add("attachment types: " + count(NeoForgeRegistries.ATTACHMENT_TYPES, modId));
        report.add("payload types: " + PayloadRegistrar.PAYLOADS.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count());
        report.add("layer definitions: " + mc.getEntityModels().size());
        playerRenderers.forEach((model, renderer) -> report.add("player layers (" + model.name().toLowerCase() + "): " + renderer.getLayers().size()));
        report.add("item colour handlers: " + mc.getItemColors().handlers().keySet().stream()
                .filter(item -> modId.equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())).count());
        report.add("menu screens: " + MenuScreens.count());
        report.addAll(configLines);
        report.add("mods present: " + String.join(", ", ModList.get().getModIds()) + (FMLEnvironment.production ? "" : " (dev run)"));
        if (providers >= 0) report.add("data providers run: " + providers + ", output in " + Path.of(datagen).toAbsolutePath());
    }

    private static String option(List<String> args, String name, String fallback) {
        int index = args.indexOf(name);
        return index >= 0 && index + 1 < args.size() ? args.get(index + 1) : fallback;
    }

    private static long count(Registry<?> registry, String namespace) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    private static void dispatch(IEventBus bus, ParallelDispatchEvent event) {
        bus.post(event);
        event.runEnqueuedWork();
    }

    private static CommentedConfig readModsToml() {
        try (InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the class path");
            return TomlFormat.instance().createParser().parse(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every class beside META-INF/neoforge.mods.toml, loaded without initialising it. */
    private static List<Class<?>> modClasses() {
        URL toml = StandInLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        List<Class<?>> classes = new ArrayList<>();
        try {
            URI uri = toml.toURI();
            Path root;
            FileSystem jar = null;
            if (uri.getScheme().equals("jar")) {
                jar = FileSystems.newFileSystem(uri, Map.of());
                root = jar.getPath("/");
            } else {
                root = Path.of(uri).getParent().getParent();
            }
            try (Stream<Path> files = Files.walk(root)) {
                // Each class beside the toml is loaded, and one that fails to load is dropped, so
                // its annotations are never seen; NeoForge reads annotations from the class files
                // without loading the classes.
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    if (StandInMixinService.isMixin(name)) continue;
                    try {
                        classes.add(Class.forName(name.substring(0, name.length() - 6), false, StandInLoader.class.getClassLoader()));
                    } catch (Throwable ignored) {
                        // A class whose dependencies are absent is not a candidate.
                    }
                }
            }
            if (jar != null) jar.close();
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return classes;
    }

    /**
     * Only IEventBus, ModContainer and Dist parameters are filled in, and a public constructor
     * whose parameters all match is called; NeoForge also supplies an FMLModContainer parameter.
     */
    private static Object construct(Class<?> modClass, IEventBus bus, ModContainer container) {
        Map<Class<?>, Object> available = new LinkedHashMap<>();
        available.put(IEventBus.class, bus);
        available.put(ModContainer.class, container);
        available.put(Dist.class, FMLEnvironment.dist);
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Object[] values = Arrays.stream(constructor.getParameterTypes()).map(available::get).toArray();
            if (Arrays.stream(values).allMatch(v -> v != null)) {
                try {
                    return constructor.newInstance(values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause() == null ? e : e.getCause());
                }
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor the loader can call");
    }

    /** Reads the config file, writing it with its defaults and comments when it is absent. */
    private static List<String> loadConfig(Path file, ModConfigSpec spec) {
        List<String> lines = new ArrayList<>();
        try {
            Files.createDirectories(file.getParent());
            boolean existed = Files.exists(file);
            try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
                if (existed) config.load();
                for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                    writeDefault(config, value, existed);
                    value.load(config.get(value.getPath()));
                    lines.add("config " + file.getFileName() + ": " + String.join(".", value.getPath()) + " = " + value.get());
                }
                if (!existed) config.save();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    private static <T> void writeDefault(CommentedFileConfig config, ModConfigSpec.ConfigValue<T> value, boolean existed) {
        if (existed && config.contains(value.getPath())) return;
        config.set(value.getPath(), value.toFile(value.getDefault()));
        config.setComment(value.getPath(), value.getComment());
    }

    /** Posts an event on the mod bus, for runs that fire one again (a client setup with other mods present). */
    public <E extends Event> E postOnModBus(E event) {
        container.getEventBus().post(event);
        if (event instanceof ParallelDispatchEvent parallel) parallel.runEnqueuedWork();
        return event;
    }

    public ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(container.getModId(), path); }
}
