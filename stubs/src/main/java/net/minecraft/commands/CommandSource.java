// Stand-in for Minecraft 1.20.1: CommandSource, whoever receives a command's feedback (a player, the console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {

    /** sendSystemMessage */
    void m_213846_(Component message);
}
