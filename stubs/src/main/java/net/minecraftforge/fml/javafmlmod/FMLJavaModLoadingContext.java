// Stand-in for Minecraft Forge 47 (1.20.1): FMLJavaModLoadingContext, gives a Java mod its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    /** The context of the mod being (or last) loaded. */
    public static FMLJavaModLoadingContext get() {
        ModContainer active = ModLoadingContext.get().getActiveContainer();
        if (active == null) throw new IllegalStateException("No mod is loading");
        return new FMLJavaModLoadingContext(active);
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
