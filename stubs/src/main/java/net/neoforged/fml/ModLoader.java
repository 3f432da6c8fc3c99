package net.neoforged.fml;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.bus.api.*;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.Mixins;

/** Stand-in for the loader: finds the mods on the class path, applies their mixins, builds them and loads their configs. */
public final class ModLoader {

	private static boolean loaded;

	private ModLoader() {
	}

	/** Once per JVM, as a game loads its mods once however many servers it starts. */
	public static synchronized void load(Path gameDir) throws Exception {
		if (loaded) {
			return;
		}
		loaded = true;
		URL modsToml = ModLoader.class.getResource("/META-INF/neoforge.mods.toml");
		Config toml = new TomlParser().parse(modsToml);
		// Every @Mod class beside the mods.toml, loaded but not yet initialised.
		Path root = Path.of(modsToml.toURI()).getParent().getParent();
		Map<String, Class<?>> mods = new LinkedHashMap<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : files.filter(f -> f.toString().endsWith(".class")).toList()) {
				String name = root.relativize(f).toString().replace(".class", "").replace('/', '.');
				Mod mod = Class.forName(name, false, ModLoader.class.getClassLoader()).getAnnotation(Mod.class);
				if (mod != null) {
					mods.put(mod.value(), Class.forName(name));
				}
			}
		}
		for (Config mod : toml.<List<Config>>get("mods")) {
			if (!mods.containsKey(mod.<String>get("modId"))) {
				throw new IllegalStateException("No @Mod class has the id " + mod.get("modId") + " of neoforge.mods.toml");
			}
		}
		for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) {
			Mixins.apply(mixin.get("config"));
		}
		for (Map.Entry<String, Class<?>> mod : mods.entrySet()) {
			IEventBus bus = BusBuilder.builder().build();
			ModContainer container = new ModContainer(mod.getKey(), bus);
			// A mod's constructor takes any of its bus and its container.
			Constructor<?> constructor = mod.getValue().getConstructors()[0];
			// Any parameter that is not IEventBus gets the container here; the loader also accepts
			// a Dist.
			Object[] args = Stream.of(constructor.getParameterTypes())
					.map(t -> t == IEventBus.class ? bus : container).toArray();
			constructor.newInstance(args);
		}
		ModConfig.loadAll(gameDir.resolve("config"));
	}
}
