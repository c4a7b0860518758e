/*
 * Registers the vault status provider with Jade, as a server data source for vault block entities
 * and as a client tooltip component for vault blocks. The same singleton fills both roles.
 */
package com.qualevio.compat.jade;

import com.qualevio.block.ColonyMEVaultBlock;
import com.qualevio.block.entity.ColonyMEVaultBlockEntity;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class QualeVioJadePlugin implements IWailaPlugin {
    /**
     * The provider returns this id from getUid, so Jade matches the server data to the client
     * component under one id.
     */
    public static final ResourceLocation VAULT_STATUS = ResourceLocation.fromNamespaceAndPath("qualevio", "vault_status");

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(VaultStatusProvider.INSTANCE, ColonyMEVaultBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(VaultStatusProvider.INSTANCE, ColonyMEVaultBlock.class);
    }
}
