// Stand-in for JEI 15 (Just Enough Items) API: IJeiRuntime, JEI once it is running.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IRecipesGui getRecipesGui();
}
