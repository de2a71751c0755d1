// Stand-in for the JEI mod API: IRecipeSlotsView, declared as the mod calls it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
