// Stand-in for Minecraft Forge 47 (1.20.1): HasResult, marks an event (and its subclasses) as carrying a Result.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HasResult {
}
