// Stand-in for the JEI mod API: IRecipeCatalystRegistration, declared as the mod calls it.
package mezz.jei.api.registration;

public interface IRecipeCatalystRegistration {
}
