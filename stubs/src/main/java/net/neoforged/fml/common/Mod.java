package net.neoforged.fml.common;

import java.lang.annotation.*;

/** Stand-in for the loader's mark on a mod's entry class, found by scanning class files. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

	String value();
}
