// Stand-in for the JEI mod API: IRecipeCategoryRegistration, declared as the mod calls it.
package mezz.jei.api.registration;

public interface IRecipeCategoryRegistration {
}
