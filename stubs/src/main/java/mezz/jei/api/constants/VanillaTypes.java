// Stand-in for the JEI mod API: VanillaTypes, declared as the mod calls it.
package mezz.jei.api.constants;

public class VanillaTypes {
}
