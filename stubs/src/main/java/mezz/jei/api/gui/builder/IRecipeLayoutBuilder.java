// Stand-in for the JEI mod API: IRecipeLayoutBuilder, declared as the mod calls it.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
}
