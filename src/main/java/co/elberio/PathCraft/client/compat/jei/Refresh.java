package co.elberio.PathCraft.client.compat.jei;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.forge.ForgeCatalogue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.runtime.IJeiRuntime;

/**
 * Keeps the three JEI tabs up to date with the synced data. Only additions are
 * made: recipes that leave the data are not hidden.
 */
final class Refresh {

    /**
     * Keys already handed to JEI, one set per tab. A sync only adds recipes whose key is not yet
     * here.
     */
    private static final Set<String> LAB = new HashSet<>();
    private static final Set<String> FORGE = new HashSet<>();
    private static final Set<String> BREW = new HashSet<>();

    static String key(Recipes.Lab recipe) { return recipe.def().id(); }
    /**
     * Kind and option id together, so the same option under two kinds counts as two recipes.
     */
    static String key(ForgeCatalogue.Work work) { return work.kind() + ":" + work.option().id(); }
    static String key(Recipes.Brew recipe) { return recipe.spell().id(); }

    private static volatile IJeiRuntime runtime;

    /**
     * Kept as one instance so end() removes exactly the listener that begin() registered.
     */
    private static final Runnable LISTENER = Refresh::sync;

    /** Forget which recipes have been added. */
    static synchronized void reset() {
        LAB.clear();
        FORGE.clear();
        BREW.clear();
    }

    /** Record recipes already shown, so a later sync does not repeat them. */
    static synchronized void noted(List<String> lab, List<String> forge, List<String> brew) {
        LAB.addAll(lab);
        FORGE.addAll(forge);
        BREW.addAll(brew);
    }

    static IJeiRuntime runtime() { return runtime; }

    static void begin(IJeiRuntime jei) {
        runtime = jei;
        PathCraftData.onSynced(LISTENER);
    }

    static void end() {
        runtime = null;
        PathCraftData.removeSyncListener(LISTENER);
    }

    /** Add just the recipes that appeared since the last sync; skip the rest. */
    private static synchronized void sync() {
        // Read the volatile once, since end() may clear it between the check and the use.
        IJeiRuntime jei = runtime;
        if (jei == null) return;
        var manager = jei.getRecipeManager();
        manager.addRecipes(LabCategory.TYPE,
                Recipes.lab().stream().filter(r -> LAB.add(key(r))).toList());
        manager.addRecipes(ForgeCategory.TYPE,
                ForgeCatalogue.works().stream().filter(w -> FORGE.add(key(w))).toList());
        manager.addRecipes(BrewCategory.TYPE,
                Recipes.brew().stream().filter(r -> BREW.add(key(r))).toList());
    }

    private Refresh() {}
}
