package com.norvanex.guppy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What the build stamped in: {@code guppy-build.properties} is filtered by Maven.
 */
public final class BuildInfo {

	private BuildInfo() {
	}

	/** The version this jar was built as, or "unknown version" when run from unfiltered sources. */
	public static String describe() {
		final Properties p = new Properties();
		try (InputStream in = BuildInfo.class.getResourceAsStream("/guppy-build.properties")) {
			// getResourceAsStream gives null when the file is not on the classpath; p then stays
			// empty and the default is returned.
			if (in != null) {
				p.load(in);
			}
		} catch (final IOException e) {
			// Falls through to the default below.
		}
		return p.getProperty("version", "unknown version");
	}
}
