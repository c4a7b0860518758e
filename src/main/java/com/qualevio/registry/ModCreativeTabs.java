/*
 * Registers one creative tab under "qualevio", titled by a translation key, whose icon and sole
 * listed entry are the vault block item.
 */
package com.qualevio.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "qualevio");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = REGISTRY.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.qualevio"))
                    .icon(() -> ModItems.COLONY_ME_VAULT.get().getDefaultInstance())
                    .displayItems((parameters, output) -> output.accept(ModItems.COLONY_ME_VAULT.get()))
                    .build()
    );

    private ModCreativeTabs() {
    }
}
