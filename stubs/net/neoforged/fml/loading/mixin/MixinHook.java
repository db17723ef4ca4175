// Stand-in for the host's mixin loading (NeoForge/FML, not Ascend code): boots the real Mixin runtime in this JVM.
package net.neoforged.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.bytebuddy.agent.ByteBuddyAgent;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Boots Mixin with {@link AscendMixinService}, adds the mod's config, moves to the DEFAULT phase and hooks class
 * definition (through an Instrumentation from byte-buddy-agent) so every net/minecraft class passes through the
 * Mixin transformer before it is defined. Must run before any target class is loaded.
 */
public final class MixinHook {
    public static final String CONFIG = "ascend.mixins.json";
    /** Internal names of the classes the transformer changed, in load order (for checks). */
    public static final List<String> TRANSFORMED = Collections.synchronizedList(new ArrayList<>());
    private static IMixinTransformer transformer;

    private MixinHook() {
    }

    public static synchronized void install() {
        if (transformer != null) {
            return;
        }
        System.setProperty("mixin.service", AscendMixinService.class.getName());
        MixinBootstrap.init();
        // One process plays both sides (singleplayer): the client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to the DEFAULT phase", e);
        }
        if (AscendMixinService.transformerFactory == null) {
            throw new IllegalStateException("Mixin did not offer its transformer factory to " + AscendMixinService.class.getName());
        }
        IMixinTransformer created = AscendMixinService.transformerFactory.createTransformer();
        Instrumentation instrumentation = ByteBuddyAgent.install();
        instrumentation.addTransformer(new Hook(created));
        transformer = created;
    }

    private record Hook(IMixinTransformer transformer) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || redefined != null || !className.startsWith("net/minecraft/")) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] result;
                synchronized (MixinHook.class) {
                    result = transformer.transformClassBytes(name, name, bytes);
                }
                if (result == null || result == bytes) {
                    return null;
                }
                TRANSFORMED.add(className);
                return result;
            } catch (Throwable t) {
                // The JVM ignores a ClassFileTransformer's exceptions and would load the class untouched; a required
                // mixin that fails must stop the game instead, so print the cause and hand back a truncated class file
                // (the class then fails to load with a ClassFormatError).
                System.err.println("[Mixin hook] applying mixins to " + name + " failed:");
                t.printStackTrace();
                return new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};
            }
        }
    }
}
