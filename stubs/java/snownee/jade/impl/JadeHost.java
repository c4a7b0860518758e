// Stand-in for Jade itself: starts the @WailaPlugin classes, builds block accessors with server data and collects tooltip lines.
package snownee.jade.impl;

import java.util.*;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModLoader;

import snownee.jade.api.*;
import snownee.jade.api.config.IPluginConfig;

public final class JadeHost implements IWailaCommonRegistration, IWailaClientRegistration {
    private final List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> dataProviders = new ArrayList<>();
    private final List<Map.Entry<Class<?>, IBlockComponentProvider>> componentProviders = new ArrayList<>();
    private final IPluginConfig config = new IPluginConfig() {
    };

    /** Starts every plugin class of the loaded mods, as Jade does on both sides. */
    public static JadeHost start() throws ReflectiveOperationException {
        JadeHost host = new JadeHost();
        for (String name : ModLoader.getAnnotatedClasses(WailaPlugin.class)) {
            IWailaPlugin plugin = (IWailaPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.register(host);
            // Both methods run here for every plugin; Jade calls registerClient only on a client.
            plugin.registerClient(host);
        }
        return host;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(Map.entry(blockEntityClass, provider));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        componentProviders.add(Map.entry(blockClass, provider));
    }

    public BlockAccessor accessor(Level level, BlockPos pos, boolean showDetails) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockAccessor accessor = new BlockAccessor(level.getBlockState(pos), blockEntity, new CompoundTag(), showDetails);
        // Data is filled in place on this side; Jade runs these providers on the server and sends
        // the tag.
        forMatching(dataProviders, blockEntity, provider -> provider.appendServerData(accessor.getServerData(), accessor));
        return accessor;
    }

    public List<Component> tooltip(BlockAccessor accessor) {
        List<Component> lines = new ArrayList<>();
        forMatching(componentProviders, accessor.getBlockState().getBlock(), provider -> provider.appendTooltip(lines::add, accessor, config));
        return lines;
    }

    private static <P> void forMatching(List<Map.Entry<Class<?>, P>> providers, Object target, Consumer<P> action) {
        // Providers run in registration order with no config check; Jade orders them by priority
        // and skips disabled ones.
        for (Map.Entry<Class<?>, P> entry : providers) {
            if (entry.getKey().isInstance(target)) {
                action.accept(entry.getValue());
            }
        }
    }
}
