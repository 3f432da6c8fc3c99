package com.norvanex.guppy.watch;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The config's exclude globs: {@code *} is anything, any case, and each glob
 * must match a whole string.
 */
public final class Exclusions {

	private final List<Pattern> patterns;

	private Exclusions(final List<Pattern> patterns) {
		this.patterns = patterns;
	}

	/** Blank globs are dropped, since they would only ever match an empty id. */
	public static Exclusions of(final List<? extends String> globs) {
		// Each piece between stars is quoted, so dots and other regex characters match literally;
		// e.g. " mod:*_x" is trimmed and becomes quoted "mod:", then .*, then quoted "_x".
		return new Exclusions(globs.stream()
				.filter(g -> !g.isBlank())
				.map(g -> Pattern.compile(
						// -1 keeps trailing empty parts, so a trailing star still becomes ".*".
						String.join(".*", Arrays.stream(g.trim().split("\\*", -1)).map(Pattern::quote).toList()),
						Pattern.CASE_INSENSITIVE
				))
				.toList());
	}

	/** Whether any glob matches the mod id, the class asking, or the item, entity or block id. */
	public boolean excludes(final String modId, final String className, final String id) {
		for (final Pattern p : patterns) {
			// matches() needs the whole string, so "torcherino" does not exclude "torcherinoplus".
			if (p.matcher(modId).matches() || p.matcher(className).matches() || p.matcher(id).matches()) {
				return true;
			}
		}
		return false;
	}
}
