// Stand-in for JEI 15 (Just Enough Items) API: IFocusGroup, the ingredients the player is looking up (none in the stand-in host).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
