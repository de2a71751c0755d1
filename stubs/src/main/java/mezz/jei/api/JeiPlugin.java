// Stand-in for the JEI mod API: JeiPlugin, declared as the mod calls it.
package mezz.jei.api;

public @interface JeiPlugin {
}
