package net.neoforged.fml.loading;

import java.io.*;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.*;

import com.google.gson.*;

import org.objectweb.asm.*;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.*;

/**
 * Stand-in for the mixin transformer: the {@code @Inject} handlers of the mixins a config names are
 * called by {@code BlockStateBase}, the only target this stand-in knows, at HEAD or RETURN.
 */
public final class Mixins {

	/** One handler, on an instance of a subclass of its abstract mixin class. */
	private record Handler(Method method, Object mixin, boolean cancellable) {

		void call(Object[] args, CallbackInfo ci) {
			Object[] all = Arrays.copyOf(args, args.length + 1);
			all[args.length] = ci;
			try {
				method.invoke(mixin, all);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

	private Mixins() {
	}

	public static void atHead(String method, Object... args) {
		for (Handler h : HANDLERS.getOrDefault(method + "@HEAD", List.of())) {
			// Cancelling is ignored here; a real HEAD injection would return from the target at
			// once.
			h.call(args, new CallbackInfo(method, h.cancellable()));
		}
	}

	public static <R> R atReturn(String method, R value, Object... args) {
		R result = value;
		for (Handler h : HANDLERS.getOrDefault(method + "@RETURN", List.of())) {
			CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, h.cancellable(), result);
			h.call(args, cir);
			result = cir.getReturnValue();
		}
		return result;
	}

	/** Applies the mixins a config (a resource such as {@code guppy.mixins.json}) names. */
	public static void apply(String config) throws Exception {
		JsonObject json;
		try (InputStream in = Mixins.class.getResourceAsStream("/" + config)) {
			json = new JsonParser().parse(new InputStreamReader(in)).getAsJsonObject();
		}
		for (JsonElement entry : json.getAsJsonArray("mixins")) {
			String name = json.get("package").getAsString() + "." + entry.getAsString();
			Class<?> mixin = Class.forName(name);
			Object instance = instance(mixin);
			for (Method m : mixin.getDeclaredMethods()) {
				Inject inject = m.getAnnotation(Inject.class);
				if (inject != null) {
					m.setAccessible(true);
					for (String target : inject.method()) {
						// Targets match by name only and only the first At counts; Mixin also
						// honours descriptors and every At.
						HANDLERS.computeIfAbsent(target + "@" + inject.at()[0].value(), k -> new ArrayList<>())
								.add(new Handler(m, instance, inject.cancellable()));
					}
				}
			}
		}
	}

	/** A mixin class is abstract, so a subclass is defined beside it to call its handlers on. */
	private static Object instance(Class<?> mixin) throws Exception {
		String parent = Type.getInternalName(mixin);
		ClassWriter cw = new ClassWriter(0);
		cw.visit(Opcodes.V17, Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, parent + "$Applied", null, parent, null);
		MethodVisitor init = cw.visitMethod(0, "<init>", "()V", null, null);
		init.visitVarInsn(Opcodes.ALOAD, 0);
		init.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "()V", false);
		init.visitInsn(Opcodes.RETURN);
		init.visitMaxs(1, 1);
		init.visitEnd();
		cw.visitEnd();
		Constructor<?> c = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup())
				.defineClass(cw.toByteArray()).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
