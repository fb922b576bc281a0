// Stand-in for the Mixin transformer that the loader runs: the mods' @Inject (HEAD, RETURN) and @ModifyConstant handlers, called from their targets.
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reads the mixin configs that {@code META-INF/neoforge.mods.toml} names and makes each handler
 * callable: a handler is an instance method of its mixin class whose {@code this} is the target,
 * so the mixin class is defined again with its handlers made static, taking the target as their
 * first argument (the same local slot). The stand-in's target methods call {@link #head},
 * {@link #atReturn} and {@link #constant} where the injection points are.
 */
public final class MixinHooks {
    private record Handler(Method method, String at, boolean returnable, Object constant) {}

    /** Handlers by target class (internal name) and target method name. */
    private static Map<String, List<Handler>> handlers;

    private MixinHooks() {
    }

    private static synchronized Map<String, List<Handler>> handlers() {
        if (handlers == null) {
            handlers = new HashMap<>();
            try {
                load();
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read the mixins", e);
            }
        }
        return handlers;
    }

    private static void load() throws IOException, ReflectiveOperationException {
        ClassLoader loader = MixinHooks.class.getClassLoader();
        InputStream toml = loader.getResourceAsStream("META-INF/neoforge.mods.toml");
        if (toml == null) return;
        // Any line of the form config = "…" is taken, whatever table it sits in. Of each mixin
        // config, only package, mixins and client are read; keys such as priority, required or
        // injector defaults are ignored.
        Matcher configs = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(
                new String(toml.readAllBytes(), StandardCharsets.UTF_8));
        while (configs.find()) {
            InputStream in = loader.getResourceAsStream(configs.group(1));
            if (in == null) continue;
            JsonObject config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = config.get("package").getAsString();
            // This is an integrated client, so the client mixins apply as well.
            for (String list : new String[] {"mixins", "client"}) {
                if (!config.has(list)) continue;
                for (JsonElement name : config.getAsJsonArray(list)) mixin(pkg + "." + name.getAsString());
            }
        }
    }

    private static void mixin(String className) throws IOException, ReflectiveOperationException {
        ClassLoader parent = MixinHooks.class.getClassLoader();
        ClassNode node = new ClassNode();
        try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("No mixin class " + className);
            new ClassReader(in).accept(node, 0);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode a : annotations(node.visibleAnnotations, node.invisibleAnnotations)) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                for (Object target : list(value(a, "value"))) targets.add(((Type) target).getInternalName());
            }
        }
        record Found(MethodNode method, List<String> names, String at, Object constant) {}
        List<Found> found = new ArrayList<>();
        for (MethodNode m : node.methods) {
            for (AnnotationNode a : annotations(m.visibleAnnotations, m.invisibleAnnotations)) {
                boolean inject = a.desc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;");
                if (!inject && !a.desc.equals("Lorg/spongepowered/asm/mixin/injection/ModifyConstant;")) continue;
                List<String> names = new ArrayList<>();
                // Selectors are used as plain names. One carrying a descriptor, as Mixin allows,
                // never matches the name a target passes, and all overloads of a name share the
                // same handlers.
                for (Object n : list(value(a, "method"))) names.add((String) n);
                String at = null;
                Object constant = null;
                if (inject) {
                    // Only the last @At's value is kept. A handler at any point but HEAD or RETURN
                    // is registered but never run, where Mixin would inject it.
                    for (Object point : list(value(a, "at"))) at = (String) value((AnnotationNode) point, "value");
                } else {
                    for (Object c : list(value(a, "constant"))) {
                        AnnotationNode cn = (AnnotationNode) c;
                        constant = value(cn, "intValue") != null ? value(cn, "intValue") : value(cn, "doubleValue");
                    }
                }
                // The handler becomes static, the target taking this's slot as the first argument.
                m.access = (m.access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) | Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
                m.desc = "(Ljava/lang/Object;" + m.desc.substring(1);
                found.add(new Found(m, names, at, constant));
            }
        }
        node.access &= ~Opcodes.ACC_ABSTRACT;
        // The frames are computed again: the handler's first local is now the target, typed Object.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                return parent;
            }
        };
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        Class<?> handlerClass = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.equals(className)) {
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> c = findLoadedClass(name);
                        return c != null ? c : defineClass(name, bytes, 0, bytes.length);
                    }
                }
                return super.loadClass(name, resolve);
            }
        }.loadClass(className);
        for (Found f : found) {
            Method method = null;
            for (Method candidate : handlerClass.getMethods()) {
                if (candidate.getName().equals(f.method().name)
                        && Type.getMethodDescriptor(candidate).equals(f.method().desc)) method = candidate;
            }
            Class<?>[] params = method.getParameterTypes();
            boolean returnable = params.length > 0 && params[params.length - 1] == CallbackInfoReturnable.class;
            for (String target : targets) {
                for (String name : f.names()) {
                    handlers.computeIfAbsent(target + "." + name, k -> new ArrayList<>())
                            .add(new Handler(method, f.at(), returnable, f.constant()));
                }
            }
        }
    }

    @SafeVarargs
    private static List<AnnotationNode> annotations(List<AnnotationNode>... lists) {
        List<AnnotationNode> all = new ArrayList<>();
        for (List<AnnotationNode> l : lists) if (l != null) all.addAll(l);
        return all;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values == null) return null;
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static List<?> list(Object value) {
        return value == null ? List.of() : value instanceof List<?> l ? l : List.of(value);
    }

    private static List<Handler> of(Class<?> target, String method) {
        return handlers().getOrDefault(Type.getInternalName(target) + "." + method, List.of());
    }

    private static void call(Handler h, Object self, Object[] args, Object callback) {
        Object[] all = new Object[args.length + 2];
        all[0] = self;
        System.arraycopy(args, 0, all, 1, args.length);
        all[all.length - 1] = callback;
        invoke(h.method(), all);
    }

    private static Object invoke(Method method, Object[] all) {
        try {
            return method.invoke(null, all);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error error) throw error;
            // A checked exception from a handler arrives wrapped in IllegalStateException, where a
            // handler merged into its target would throw it unchanged.
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The HEAD injections into {@code target.method}: each handler runs with the target and its
     * arguments; the first that cancels ends the method, with its return value if it set one.
     */
    public static <R> CallbackInfoReturnable<R> head(Object self, Class<?> target, String method, Object... args) {
        // Both this callback and the per-handler CallbackInfo are made cancellable whatever the
        // handler's cancellable setting, so cancel never throws here as Mixin's does for a
        // non-cancellable injection.
        CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, true);
        for (Handler h : of(target, method)) {
            if (!"HEAD".equals(h.at())) continue;
            call(h, self, args, h.returnable() ? callback : new CallbackInfo(method, true) {
                @Override
                public void cancel() {
                    callback.cancel();
                }
            });
            if (callback.isCancelled()) break;
        }
        return callback;
    }

    /** The RETURN injections: each handler may replace the value being returned. */
    public static <R> R atReturn(Object self, Class<?> target, String method, R value, Object... args) {
        CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, true, value);
        for (Handler h : of(target, method)) {
            if ("RETURN".equals(h.at())) call(h, self, args, callback);
        }
        return callback.getReturnValue();
    }

    /** The @ModifyConstant handlers for this constant in {@code target.method}. */
    public static int constant(Object self, Class<?> target, String method, int value) {
        for (Handler h : of(target, method)) {
            if (Integer.valueOf(value).equals(h.constant())) value = (int) invoke(h.method(), new Object[] {self, value});
        }
        return value;
    }

    public static double constant(Object self, Class<?> target, String method, double value) {
        for (Handler h : of(target, method)) {
            if (Double.valueOf(value).equals(h.constant())) value = (double) invoke(h.method(), new Object[] {self, value});
        }
        return value;
    }
}
