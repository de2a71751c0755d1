// Stand-in for the JEI mod API: IRecipeRegistration, declared as the mod calls it.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
