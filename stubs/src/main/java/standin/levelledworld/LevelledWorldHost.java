// Stand-in for LevelledWorld, host side: when the run has the mod, it loads as a mod of its own and, in the IMC
// enqueue phase, sends PathCraft its contract version and its area level and breakdown callables. Its area rule
// is a plain one: one level, plus one per 256 blocks from the world spawn (a nether block counts eight), at most 20,
// in the overworld and the nether; other dimensions are not levelled (0).
package standin.levelledworld;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;

public final class LevelledWorldHost {
    /** The contract major this host speaks. */
    private static final int CONTRACT = 1;
    private static final int BLOCKS_PER_LEVEL = 256;
    private static final int MAX_LEVEL = 20;
    private static boolean installed;

    private LevelledWorldHost() {
    }

    /** Called once at boot, before the mods load: LevelledWorld joins the loading as a mod. */
    public static synchronized void install() {
        if (installed || !ModList.get().isLoaded("levelledworld")) return;
        installed = true;
        ModContainer mod = new ModContainer("levelledworld");
        mod.getEventBus().addListener(LevelledWorldHost::enqueue);
        ModLoader.HOSTS.add(mod);
    }

    private static void enqueue(InterModEnqueueEvent event) {
        ToIntBiFunction<ServerLevel, BlockPos> area = LevelledWorldHost::areaLevel;
        BiFunction<ServerLevel, BlockPos, Map<String, Integer>> breakdown = LevelledWorldHost::breakdown;
        InterModComms.sendTo("pathcraft", "contract_version", () -> CONTRACT);
        InterModComms.sendTo("pathcraft", "area_level", () -> area);
        InterModComms.sendTo("pathcraft", "area_breakdown", () -> breakdown);
    }

    /** The terms of the area level, in hundredths of a level; empty where the dimension is not levelled. */
    static Map<String, Integer> breakdown(ServerLevel level, BlockPos pos) {
        Map<String, Integer> terms = new LinkedHashMap<>();
        int scale = level.m_46472_() == Level.f_46428_ ? 1 : level.m_46472_() == Level.f_46429_ ? 8 : 0;
        if (scale == 0) return terms;
        BlockPos spawn = level.m_7654_().m_129783_().m_220360_();
        double dx = pos.m_123341_() * scale - spawn.m_123341_(), dz = pos.m_123343_() * scale - spawn.m_123343_();
        terms.put("base", 100);
        terms.put("distance", (int) Math.min((MAX_LEVEL - 1) * 100, Math.sqrt(dx * dx + dz * dz) * 100 / BLOCKS_PER_LEVEL));
        return terms;
    }

    /** The area level: the whole levels of its terms; 0 where the dimension is not levelled. */
    static int areaLevel(ServerLevel level, BlockPos pos) {
        return breakdown(level, pos).values().stream().mapToInt(Integer::intValue).sum() / 100;
    }
}
