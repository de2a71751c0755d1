package co.elberio.PathCraft.skills;

import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Reads a growing crop's stage from its block state.
 *
 * <p>Crops, stems, nether wart, cocoa and sweet berry bushes are read through
 * their integer {@code age} property; the final stage is the largest value that
 * property allows.
 */
public final class CropStage {

    /**
     * @param age  the current stage
     * @param max  the final stage, from the block's own property definition
     */
    public record Stage(int age, int max) {

        /** True once the crop has reached its final stage. */
        public boolean ripe() { return age >= max; }
    }

    /** The stage of {@code state}, or empty when it is not a growable crop. */
    public static Optional<Stage> of(BlockState state) {
        // The block type alone decides eligibility. Any other block yields empty, even if it has
        // an age property.
        Block block = state.m_60734_();
        if (!(block instanceof CropBlock) && !(block instanceof StemBlock)
                && !(block instanceof NetherWartBlock) && !(block instanceof CocoaBlock)
                && !(block instanceof SweetBerryBushBlock)) {
            return Optional.empty();
        }
        // The first integer property named "age" wins. A listed plant without one falls through to
        // empty.
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof IntegerProperty ages && ages.m_61708_().equals("age")) {
                // The final stage comes from the property's own allowed values, so a 0..7 age
                // gives max 7 with no per-crop table. An empty value set would give 0.
                int max = ages.m_6908_().stream().mapToInt(Integer::intValue).max().orElse(0);
                return Optional.of(new Stage(state.m_61143_(ages), max));
            }
        }
        return Optional.empty();
    }

    private CropStage() {}
}
