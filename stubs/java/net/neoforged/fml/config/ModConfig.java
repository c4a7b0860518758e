// Stand-in for FML's ModConfig: a config spec registered by a mod for one side.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type getType, ModConfigSpec getSpec) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
