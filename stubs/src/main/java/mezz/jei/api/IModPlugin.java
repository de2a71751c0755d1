// Stand-in for the JEI mod API: IModPlugin, declared as the mod calls it.
package mezz.jei.api;

public interface IModPlugin {
}
