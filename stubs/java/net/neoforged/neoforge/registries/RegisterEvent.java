// Stand-in for NeoForge's RegisterEvent: posted once per registry; entries registered into that registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public <T> void register(Registry<T> registry, ResourceLocation name, Supplier<T> valueSupplier) {
        if (this.registry == registry) {
            Registry.register(registry, name, valueSupplier.get());
        }
    }
}
