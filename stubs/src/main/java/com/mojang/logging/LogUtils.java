// Stand-in for Mojang logging utilities: LogUtils, declared as the mod calls it.
package com.mojang.logging;

public class LogUtils {
}
