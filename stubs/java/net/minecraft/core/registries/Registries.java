// Stand-in for Minecraft's Registries: names the built-in registries, whose fields it inherits.
package net.minecraft.core.registries;

public final class Registries extends BuiltInRegistries {
}
