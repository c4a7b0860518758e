// Stand-in for NeoForge's mod loading: reads each mods.toml, applies its mixins, constructs the @Mod classes, posts the registration events and loads server configs.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.*;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.*;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.*;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.MixinHostService;
import net.neoforged.neoforge.capabilities.*;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<ClassNode> SCANNED = new ArrayList<>();

    /** Loads the mods on the class path once per JVM, then the server configs from the file (null: defaults). */
    public static synchronized List<ModContainer> load(Path serverConfig) {
        if (MODS.isEmpty()) {
            try {
                launch();
            } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Mod loading failed", e);
            }
        }
        loadServerConfig(serverConfig);
        return Collections.unmodifiableList(MODS);
    }

    /** Names the classes of the loaded mods that carry the annotation, as FML's scan data does. */
    public static List<String> getAnnotatedClasses(Class<? extends Annotation> annotation) {
        return SCANNED.stream()
                .filter(node -> node.visibleAnnotations != null
                        && node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals(Type.getDescriptor(annotation))))
                .map(node -> Type.getObjectType(node.name).getClassName())
                .toList();
    }

    public static void loadServerConfig(Path file) {
        UnmodifiableConfig config;
        try {
            config = file == null ? null : new TomlParser().parse(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModContainer mod : MODS) {
            // Only SERVER specs are loaded; COMMON and STARTUP specs, which FML loads at startup,
            // stay unloaded, so their values throw on get.
            mod.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).forEach(c -> c.getSpec().acceptConfig(config));
        }
    }

    private static void launch() throws IOException, ReflectiveOperationException, java.net.URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<String> modIds = new ArrayList<>();
        List<String> mixinConfigs = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path toml = Path.of(url.toURI());
            Config info = new TomlParser().parse(Files.readString(toml));
            info.<List<Config>>getOrElse("mixins", List.of()).forEach(mixins -> mixinConfigs.add(mixins.get("config")));
            info.<List<Config>>get("mods").forEach(mod -> modIds.add(mod.get("modId")));
            scan(toml.getParent().getParent());
        }
        MixinHostService.boot(mixinConfigs);

        Language.loadNamespace("minecraft");
        for (String className : getAnnotatedClasses(Mod.class)) {
            Class<?> modClass = Class.forName(className, true, loader);
            if (modIds.contains(modClass.getAnnotation(Mod.class).value())) {
                MODS.add(construct(modClass));
                Language.loadNamespace(modClass.getAnnotation(Mod.class).value());
            }
        }
        // Only these four registries get a RegisterEvent, each posted to every mod before the
        // next, unlike NeoForge, which posts one for every registry.
        for (RegisterEvent event : List.of(new RegisterEvent(Registries.BLOCK), new RegisterEvent(Registries.ITEM),
                new RegisterEvent(Registries.BLOCK_ENTITY_TYPE), new RegisterEvent(Registries.CREATIVE_MODE_TAB))) {
            MODS.forEach(mod -> mod.getEventBus().post(event));
        }

        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // NeoForge's own providers for vanilla containers come first.
        capabilities.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> chest.getItems());
        MODS.forEach(mod -> mod.getEventBus().post(capabilities));
        // No setup or other lifecycle events follow, unlike FML, which posts common setup and more
        // after registration.
        MixinHostService.audit();
    }

    private static void scan(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    SCANNED.add(node);
                }
            }
        }
    }

    /** Like FML, passes the mod bus and the container to whichever of them the constructor takes. */
    private static ModContainer construct(Class<?> modClass) throws ReflectiveOperationException {
        ModContainer container = new ModContainer(BusBuilder.builder().build(), new ArrayList<>());
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            // A Dist or other parameter gets null, where FML passes the running Dist.
            args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container : null;
        }
        constructor.newInstance(args);
        return container;
    }
}
