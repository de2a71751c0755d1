// Stand-in for Mojang brigadier (command parsing): Message, text of an error or tooltip.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
