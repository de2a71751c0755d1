// Stand-in for JEI 15 (Just Enough Items) API: IDrawable, something of a size that JEI draws.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    /**
     * Draws nothing by default here; in JEI this method is abstract.
     */
    default void draw(GuiGraphics graphics, int x, int y) {
    }
}
