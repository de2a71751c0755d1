// Stand-in for Minecraft 1.20.1: FormattedCharSequence, declared as the mod calls it.
package net.minecraft.util;

public interface FormattedCharSequence {
}
