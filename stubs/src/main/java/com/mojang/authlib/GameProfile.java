// Stand-in for Mojang authlib: GameProfile, declared as the mod calls it.
package com.mojang.authlib;

public class GameProfile {
}
