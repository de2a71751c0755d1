// Stand-in for the JEI mod API: IDrawable, declared as the mod calls it.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
