// Stand-in for Minecraft 1.20.1: BlockStateProperties, the shared block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty WATERLOGGED = f_61362_;
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty LIT = f_61443_;
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty OPEN = f_61446_;
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty PERSISTENT = BooleanProperty.m_61465_("persistent");
    public static final BooleanProperty SNOWY = BooleanProperty.m_61465_("snowy");
    public static final BooleanProperty UNSTABLE = BooleanProperty.m_61465_("unstable");
    public static final BooleanProperty SIGNAL_FIRE = BooleanProperty.m_61465_("signal_fire");
    public static final BooleanProperty ATTACHED = BooleanProperty.m_61465_("attached");
    public static final BooleanProperty DISARMED = BooleanProperty.m_61465_("disarmed");
    /**
     * Values run north, south, west, east here; the game's horizontal facing runs north, east,
     * south, west, so cycling and state order differ.
     */
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.m_156949_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final IntegerProperty AGE_1 = IntegerProperty.m_61631_("age", 0, 1);
    public static final IntegerProperty AGE_2 = IntegerProperty.m_61631_("age", 0, 2);
    public static final IntegerProperty AGE_3 = IntegerProperty.m_61631_("age", 0, 3);
    public static final IntegerProperty AGE_7 = IntegerProperty.m_61631_("age", 0, 7);
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 1);
    public static final IntegerProperty DISTANCE = IntegerProperty.m_61631_("distance", 1, 7);
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 0, 15);
    public static final IntegerProperty LEVEL_CAULDRON = IntegerProperty.m_61631_("level", 1, 3);
}
