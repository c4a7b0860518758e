// Stand-in for Minecraft's Player: keeps the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public record Player(List<Component> getShownMessages) implements Entity {
    public Player() {
        this(new ArrayList<>());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        getShownMessages.add(message);
    }
}
