// Stand-in for Patchouli, host side: when the run has the mod, its guide book item (patchouli:guide_book) is registered.
package vazkii.patchouli;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class PatchouliHost {
    private PatchouliHost() {
    }

    /** Called once at boot, before the server starts. */
    public static synchronized void install() {
        ResourceLocation id = new ResourceLocation("patchouli", "guide_book");
        if (!ModList.get().isLoaded("patchouli") || ForgeRegistries.ITEMS.containsKey(id)) return;
        // A plain item with no book behaviour, unlike Patchouli's own guide book item.
        ForgeRegistries.ITEMS.register(id, new Item(new Item.Properties().m_41487_(1)));
    }
}
