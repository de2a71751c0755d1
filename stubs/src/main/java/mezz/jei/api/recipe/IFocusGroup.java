// Stand-in for the JEI mod API: IFocusGroup, declared as the mod calls it.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
