/*
 * Sets up the mod's block entity type register under the "qualevio" namespace, with one entry that
 * links the vault block entity constructor to the vault block.
 */
package com.qualevio.registry;

import com.qualevio.block.entity.ColonyMEVaultBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> REGISTRY =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "qualevio");

    /**
     * The supplier runs only when the register fires, so the block holder must resolve by then;
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColonyMEVaultBlockEntity>> COLONY_ME_VAULT =
            REGISTRY.register("colony_me_vault", () -> BlockEntityType.Builder.of(
                    ColonyMEVaultBlockEntity::new,
                    ModBlocks.COLONY_ME_VAULT.get()
            ).build(null));

    private ModBlockEntities() {
    }
}
