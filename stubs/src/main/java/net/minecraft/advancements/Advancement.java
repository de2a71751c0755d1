// Stand-in for Minecraft 1.20.1: Advancement, one advancement of the tree (its id and display, if shown).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final DisplayInfo display;

    public Advancement(ResourceLocation id, DisplayInfo display) {
        this.id = id;
        this.display = display;
    }

    /** getDisplay: null for hidden ones such as recipe unlocks. */
    public DisplayInfo m_138320_() { return display; }
}
