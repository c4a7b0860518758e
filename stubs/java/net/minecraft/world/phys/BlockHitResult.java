// Stand-in for Minecraft's BlockHitResult: the block and side a player aims at.
package net.minecraft.world.phys;

import net.minecraft.core.*;

public record BlockHitResult(BlockPos getBlockPos, Direction getDirection) {
}
