// Stand-in for Mojang brigadier (command parsing): CommandExceptionType, a kind of syntax error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
