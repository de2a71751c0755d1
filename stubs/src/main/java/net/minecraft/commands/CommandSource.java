// Stand-in for Minecraft 1.20.1: CommandSource, whoever receives a command's feedback (a player, the console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    /** NULL: drops every message */
    CommandSource f_80164_ = message -> {};

    /** sendSystemMessage */
    void m_213846_(Component message);
}
