// Stand-in for the JEI mod API: IJeiRuntime, declared as the mod calls it.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
}
