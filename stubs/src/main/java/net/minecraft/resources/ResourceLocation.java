package net.minecraft.resources;

/** Stand-in for the game's namespaced ids. */
public record ResourceLocation(String namespace, String path) {

	public static ResourceLocation parse(String id) {
		// Without a colon this throws, unlike the game, which assumes the minecraft namespace.
		return new ResourceLocation(id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1));
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
