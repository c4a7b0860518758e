// Stand-in for Minecraft's Entity: something a level holds besides blocks.
package net.minecraft.world.entity;

public interface Entity {
}
