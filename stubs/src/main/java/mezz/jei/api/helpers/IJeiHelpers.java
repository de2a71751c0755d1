// Stand-in for JEI 15 (Just Enough Items) API: IJeiHelpers, the helpers JEI lends to plugins.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    /**
     * Only the GUI helper here; JEI's also offers stack and focus helpers.
     */
    IGuiHelper getGuiHelper();
}
