/*
 * Deferred register for the mod's blocks under the qualevio namespace, holding only the vault with
 * default properties; the supplier runs when the register QualeVio attaches fires, not at class
 * load.
 */
package com.qualevio.registry;

import com.qualevio.block.ColonyMEVaultBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("qualevio");

    public static final DeferredBlock<ColonyMEVaultBlock> COLONY_ME_VAULT =
            REGISTRY.register("colony_me_vault", () -> new ColonyMEVaultBlock(BlockBehaviour.Properties.of()));

    private ModBlocks() {
    }
}
