// Stand-in for NeoForge 21.1 (host code, not part of Ascend): plain working replacement.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The loading part of FML. Finds mods by their META-INF/neoforge.mods.toml, reads the class files
 * under each mod's root for @Mod and @EventBusSubscriber (only those classes are loaded), constructs
 * the mods, registers their subscribers and posts the registration, config and setup events.
 * This process is a client with its integrated server, so Dist.CLIENT code is loaded.
 */
public final class ModLoader {
    /**
     * Fixed to CLIENT, whereas FML reads the side from the launch environment, so mods and
     * subscribers whose dist list lacks CLIENT are always skipped here.
     */
    public static final Dist DIST = Dist.CLIENT;
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static boolean loaded;
    private static Path configDir;

    private ModLoader() {}

    private static final class LoadedMod extends ModContainer {
        private final IEventBus bus = new EventBus();
        Object instance;

        LoadedMod(String modId) { super(modId); }

        @Override
        public IEventBus getEventBus() { return bus; }
    }

    /**
     * Loads every mod once per process. A later call only re-reads the configs when the game
     * directory changed since (tests boot into fresh directories), posting ModConfigEvent.Reloading.
     */
    public static synchronized void load() {
        if (loaded) {
            if (!FMLPaths.CONFIGDIR.get().equals(configDir)) loadConfigs(false);
            return;
        }
        loaded = true;
        net.minecraft.server.Bootstrap.bootStrap();
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            ClassLoader loader = classLoader();
            List<Class<?>> modClasses = new ArrayList<>();
            List<Class<?>> subscribers = new ArrayList<>();
            for (Path root : modRoots(loader)) scan(root, loader, modClasses, subscribers);
            // Simply Tooltips (whose API this stand-in serves) counts as installed when its jar is in the mods folder.
            if (installed("simplytooltips")) ModList.get().add(new LoadedMod("simplytooltips"));

            // Mods are constructed in scan order (class-path roots, then class files sorted by
            // path), not in FML's dependency order.
            for (Class<?> modClass : modClasses) {
                Mod mod = modClass.getAnnotation(Mod.class);
                if (!Arrays.asList(mod.dist()).contains(DIST)) continue;
                LoadedMod container = new LoadedMod(mod.value());
                MODS.add(container);
                ModList.get().add(container);
                container.instance = construct(modClass, container);
            }
            for (Class<?> subscriber : subscribers) {
                EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
                if (!Arrays.asList(info.value()).contains(DIST)) continue;
                LoadedMod owner = owner(info.modid());
                if (owner == null) continue;
                (info.bus() == EventBusSubscriber.Bus.MOD ? owner.getEventBus() : NeoForge.EVENT_BUS).register(subscriber);
            }

            Registry<?> attachments = NeoForgeRegistries.ATTACHMENT_TYPES; // makes sure the registry exists
            for (ResourceLocation id : List.copyOf(BuiltInRegistries.REGISTRY.keySet())) {
                Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
                postAll(() -> new RegisterEvent(registry.key(), registry));
            }
            postAll(EntityAttributeModificationEvent::new);

            loadConfigs(true);
            // FML posts setup events to mods in parallel and runs all enqueued work afterwards;
            // here each mod's event is posted in turn on this thread, and its queued work runs
            // before the next mod's event.
            for (LoadedMod mod : MODS) mod.getEventBus().post(new FMLCommonSetupEvent()).runEnqueuedWork();
            postAll(FMLClientSetupEvent::new);
            postAll(RegisterPayloadHandlersEvent::new);
            postAll(RegisterKeyMappingsEvent::new);
        } catch (IOException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    /**
     * FML lists a mod only after reading its mods.toml; here any jar in the mods folder whose name
     * begins with the id counts, e.g. simplytooltips-extra.jar.
     */
    private static boolean installed(String modId) throws IOException {
        if (!Files.isDirectory(FMLPaths.MODSDIR.get())) return false;
        try (Stream<Path> files = Files.list(FMLPaths.MODSDIR.get())) {
            return files.map(f -> f.getFileName().toString()).anyMatch(name -> name.startsWith(modId) && name.endsWith(".jar"));
        }
    }

    /** Reads each registered config from its file under the config directory (corrected and written back). */
    private static void loadConfigs(boolean first) {
        configDir = FMLPaths.CONFIGDIR.get();
        for (LoadedMod mod : MODS) {
            // Every config is read here, whatever its type; FML loads SERVER configs only when a
            // world loads, from that world's serverconfig folder.
            for (ModConfig config : mod.getConfigs()) {
                config.getSpec().load(config.getFullPath());
                if (config.getSpec() instanceof ModConfigSpec spec) {
                    spec.setChangeListener(() -> mod.getEventBus().post(new ModConfigEvent.Reloading(config)));
                }
                mod.getEventBus().post(first ? new ModConfigEvent.Loading(config) : new ModConfigEvent.Reloading(config));
            }
        }
    }

    /** Posts a new event of the kind to every mod's bus. */
    private static void postAll(java.util.function.Supplier<? extends Event> event) {
        // FML hands one event object to every mod bus in turn; here each bus gets its own, so
        // nothing one mod sets on it reaches the next.
        for (LoadedMod mod : MODS) mod.getEventBus().post(event.get());
    }

    private static LoadedMod owner(String modId) {
        // An empty modid picks the first constructed mod; FML defaults it to the mod whose file
        // holds the subscriber.
        for (LoadedMod mod : MODS) if (modId.isEmpty() || mod.getModId().equals(modId)) return mod;
        return null;
    }

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModLoader.class.getClassLoader();
    }

    private static Object construct(Class<?> modClass, LoadedMod container) {
        // FML requires exactly one public constructor; this stub tries every declared constructor,
        // of any visibility, and uses the first whose parameters are all IEventBus, ModContainer
        // or Dist.
        for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = DIST;
                else fits = false;
            }
            if (!fits) continue;
            try {
                ctor.setAccessible(true);
                return ctor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to create mod instance " + modClass.getName(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create mod instance " + modClass.getName(), e);
            }
        }
        throw new IllegalStateException(modClass.getName() + " has no constructor taking IEventBus/ModContainer/Dist");
    }

    /** The class-path roots holding a neoforge.mods.toml (a directory, or a jar opened as a file system). */
    private static Set<Path> modRoots(ClassLoader loader) throws IOException {
        Set<Path> roots = new LinkedHashSet<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Config toml = TomlFormat.instance().createParser().parse(reader);
                List<Config> mods = toml.getOrElse("mods", List.of());
                if (mods.isEmpty()) continue;
            } catch (RuntimeException broken) {
                System.err.println("[ModLoader] skipping unreadable " + url + ": " + broken.getMessage());
                continue;
            }
            roots.add(root(url, "META-INF/neoforge.mods.toml"));
        }
        if (roots.isEmpty()) { // no metadata found: fall back to the directories on the class path
            for (URL url : Collections.list(loader.getResources(""))) {
                if ("file".equals(url.getProtocol())) roots.add(root(url, ""));
            }
        }
        return roots;
    }

    private static Path root(URL url, String resource) throws IOException {
        try {
            if ("jar".equals(url.getProtocol())) {
                String spec = url.toString();
                URI jar = URI.create(spec.substring(0, spec.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath("/");
            }
            Path path = Paths.get(url.toURI());
            for (String ignored : resource.split("/")) if (!ignored.isEmpty()) path = path.getParent();
            return path;
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static void scan(Path root, ClassLoader loader, List<Class<?>> modClasses, List<Class<?>> subscribers) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> walk = Files.walk(root)) {
            classFiles = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classFiles) {
            boolean[] found = new boolean[2];
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (MOD.equals(descriptor)) found[0] = true;
                    if (SUBSCRIBER.equals(descriptor)) found[1] = true;
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (!found[0] && !found[1]) continue;
            String name = root.relativize(file).toString().replace('\\', '/');
            name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                Class<?> cls = Class.forName(name, false, loader);
                if (found[0]) modClasses.add(cls);
                if (found[1]) subscribers.add(cls);
            } catch (ClassNotFoundException e) {
                throw new IOException("Cannot load " + name, e);
            }
        }
    }
}
