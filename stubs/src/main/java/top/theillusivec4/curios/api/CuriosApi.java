// Stand-in for the Curios mod API: CuriosApi, declared as the mod calls it.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
