package co.elberio.PathCraft.trade;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** The Scriptorium Desk: the Sage's workstation. No menu, no block entity. */
public final class ScriptoriumDeskBlock extends Block {

    /**
     * No menu and no block entity, so the desk matters only as the Sage's point of interest.
     */
    public ScriptoriumDeskBlock() {
        // A plain wooden table.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60978_(2.5f)
                .m_60918_(SoundType.f_56736_)
                .m_278183_());
    }
}
