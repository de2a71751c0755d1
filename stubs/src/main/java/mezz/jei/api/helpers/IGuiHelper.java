// Stand-in for the JEI mod API: IGuiHelper, declared as the mod calls it.
package mezz.jei.api.helpers;

public interface IGuiHelper {
}
