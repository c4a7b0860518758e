// Stand-in for FML's ModContainer: one loaded mod, its event bus and the configs it registered.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModContainer(IEventBus getEventBus, List<ModConfig> getConfigs) {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        getConfigs.add(new ModConfig(type, spec));
    }
}
