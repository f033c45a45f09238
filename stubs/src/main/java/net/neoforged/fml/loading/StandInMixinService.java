// Stand-in for the loader's Mixin service (NeoForge's is not served here): applies the mod's mixin configs with the
// served Mixin library, weaving each class the stand-in's class loader loads through a class-file transformer.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.Constants;
import org.spongepowered.asm.util.IConsumer;

public class StandInMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker, ClassFileTransformer {
    /** The stand-in's class loader: the game, the stand-ins and the mod. */
    private static final ClassLoader LOADER = StandInMixinService.class.getClassLoader();
    private static final List<String> MIXIN_PACKAGES = new ArrayList<>();

    private IMixinTransformer transformer;
    private IConsumer<MixinEnvironment.Phase> phases;
    private Instrumentation instrumentation;
    private Throwable failure;
    private boolean woven;

    /**
     * Applies the configs: Mixin is booted with this service, moved to its DEFAULT phase, and every class loaded from
     * then on passes through it. The targets are then loaded, so a mixin that fails stops the start with Mixin's error.
     */
    static void weave(List<String> configs) {
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Mixins.getConfigs().forEach(config -> MIXIN_PACKAGES.add(config.getConfig().getMixinPackage()));
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.phases.accept(MixinEnvironment.Phase.DEFAULT);
        service.instrumentation = ByteBuddyAgent.install();
        service.instrumentation.addTransformer(service);
        // Asking selects the configs, as the first class load would; the audit then loads every target.
        MixinEnvironment environment = MixinEnvironment.getCurrentEnvironment();
        service.transformer.couldTransformClass(environment, StandInLoader.class.getName());
        service.transformer.audit(environment);
        if (service.failure != null) {
            throw new IllegalStateException(service.failure.getMessage(), service.failure);
        }
        service.woven = true;
    }

    /** Mixin classes are applied by Mixin, never loaded as classes of their own. */
    static boolean isMixin(String className) {
        return MIXIN_PACKAGES.stream().anyMatch(className::startsWith);
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader != LOADER || redefined != null || className.startsWith("org/spongepowered/") || className.startsWith("org/objectweb/")) {
            return null;
        }
        try {
            String name = className.replace('/', '.');
            return transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable t) {
            // The JVM drops what a class-file transformer throws: the start rethrows it, a later class load prints it.
            if (woven) t.printStackTrace();
            else if (failure == null) failure = t;
            return null;
        }
    }

    @Override
    public String getName() { return "StandInLoader"; }

    @Override
    public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory factory) {
            transformer = factory.createTransformer();
        }
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override
    protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return this; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(ClientSide.class.getName()); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override
    public InputStream getResourceAsStream(String name) { return LOADER.getResourceAsStream(name); }

    @Override
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * Reads the class file as stored and ignores runTransformers, whereas NeoForge's Mixin service
     * runs the loader's other transformers over the bytes when it is true.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    @Override
    public void registerInvalidClass(String className) {
    }

    /** A target that loaded before the weaving could not be woven; Mixin reports it. */
    @Override
    public boolean isClassLoaded(String className) {
        return instrumentation != null && Arrays.stream(instrumentation.getInitiatedClasses(LOADER)).anyMatch(c -> c.getName().equals(className));
    }

    @Override
    public String getClassRestrictions(String className) { return ""; }

    /** Tells Mixin the side: the stand-in runs the client, so the configs' client mixins apply. */
    public static class ClientSide extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        @Override
        public void init() {
        }

        /**
         * Reports the client side whatever FMLEnvironment.dist holds, where NeoForge's service
         * gives the side of the running dist.
         */
        @Override
        public String getSideName() { return Constants.SIDE_CLIENT; }

        @Override
        public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    }

    /** Mixin's global properties, kept in a map. */
    public static class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) { return new Key(name); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

        @Override
        public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(((Key) key).name(), defaultValue); }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value == null ? defaultValue : value.toString();
        }
    }
}
