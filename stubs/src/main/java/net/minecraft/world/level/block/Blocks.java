// Stand-in for Minecraft 1.20.1: Blocks, the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Blocks {
    /**
     * A plain Block here, where vanilla uses AirBlock.
     */
    public static final Block f_50016_ = reg("air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_().m_60996_().m_280170_()));
    public static final Block AIR = f_50016_;
    public static final Block CAVE_AIR = reg("cave_air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_().m_60996_().m_280170_()));
    public static final Block VOID_AIR = reg("void_air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_222994_().m_60996_().m_280170_()));
    public static final Block STONE = reg("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = reg("grass_block", new GrassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F).m_60977_()));
    public static final Block GRASS_BLOCK = f_50440_;
    public static final Block f_50493_ = reg("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block DIRT = f_50493_;
    public static final Block f_50599_ = reg("podzol", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block PODZOL = f_50599_;
    public static final Block f_152481_ = reg("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block ROOTED_DIRT = f_152481_;
    public static final Block f_50195_ = reg("mycelium", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F).m_60977_()));
    public static final Block MYCELIUM = f_50195_;
    public static final Block f_220864_ = reg("mud", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block MUD = f_220864_;
    public static final Block f_50093_ = reg("farmland", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block FARMLAND = f_50093_;
    /**
     * Water and lava are plain Blocks in this stub, while vanilla makes them LiquidBlock.
     */
    public static final Block f_49990_ = reg("water", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F).m_222994_().m_280170_()));
    public static final Block WATER = f_49990_;
    public static final Block LAVA = reg("lava", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F).m_222994_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_49995_ = reg("gold_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block GOLD_ORE = f_49995_;
    public static final Block f_152467_ = reg("deepslate_gold_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_GOLD_ORE = f_152467_;
    public static final Block f_49996_ = reg("iron_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block IRON_ORE = f_49996_;
    public static final Block f_152468_ = reg("deepslate_iron_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_IRON_ORE = f_152468_;
    public static final Block f_49997_ = reg("coal_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block COAL_ORE = f_49997_;
    public static final Block f_152469_ = reg("deepslate_coal_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_COAL_ORE = f_152469_;
    public static final Block f_49998_ = reg("nether_gold_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block NETHER_GOLD_ORE = f_49998_;
    public static final Block f_50059_ = reg("lapis_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block LAPIS_ORE = f_50059_;
    public static final Block f_152472_ = reg("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_LAPIS_ORE = f_152472_;
    public static final Block f_50089_ = reg("diamond_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block DIAMOND_ORE = f_50089_;
    public static final Block f_152474_ = reg("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_DIAMOND_ORE = f_152474_;
    public static final Block f_50173_ = reg("redstone_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block REDSTONE_ORE = f_50173_;
    public static final Block f_152473_ = reg("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_REDSTONE_ORE = f_152473_;
    public static final Block f_50264_ = reg("emerald_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block EMERALD_ORE = f_50264_;
    public static final Block f_152479_ = reg("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_EMERALD_ORE = f_152479_;
    public static final Block f_152505_ = reg("copper_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block COPPER_ORE = f_152505_;
    public static final Block f_152506_ = reg("deepslate_copper_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(4.5F, 3.0F)));
    public static final Block DEEPSLATE_COPPER_ORE = f_152506_;
    public static final Block f_50331_ = reg("nether_quartz_ore", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));
    public static final Block NETHER_QUARTZ_ORE = f_50331_;
    public static final Block f_50722_ = reg("ancient_debris", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(30.0F, 1200.0F)));
    public static final Block ANCIENT_DEBRIS = f_50722_;
    public static final Block f_50080_ = reg("obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F)));
    public static final Block OBSIDIAN = f_50080_;
    public static final Block f_50723_ = reg("crying_obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F).m_60953_(s -> 10)));
    public static final Block CRYING_OBSIDIAN = f_50723_;
    public static final Block f_50074_ = reg("gold_block", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)));
    public static final Block GOLD_BLOCK = f_50074_;
    public static final Block f_50075_ = reg("iron_block", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)));
    public static final Block IRON_BLOCK = f_50075_;
    public static final Block f_50034_ = reg("grass", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block GRASS = f_50034_;
    public static final Block f_50035_ = reg("fern", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block FERN = f_50035_;
    public static final Block f_50359_ = reg("tall_grass", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block TALL_GRASS = f_50359_;
    public static final Block f_50360_ = reg("large_fern", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
    public static final Block LARGE_FERN = f_50360_;
    public static final Block f_50050_ = reg("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60977_().m_60955_()));
    public static final Block OAK_LEAVES = f_50050_;
    public static final Block f_50055_ = reg("dark_oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60977_().m_60955_()));
    public static final Block DARK_OAK_LEAVES = f_50055_;
    /**
     * A plain Block, so without vanilla's web block, which slows entities inside it.
     */
    public static final Block f_50033_ = reg("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60999_().m_60978_(4.0F)));
    public static final Block COBWEB = f_50033_;
    public static final Block f_50685_ = reg("sweet_berry_bush", new SweetBerryBushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block SWEET_BERRY_BUSH = f_50685_;
    /**
     * A plain Block, so without vanilla's powder snow behaviour of sinking and freezing entities.
     */
    public static final Block f_152499_ = reg("powder_snow", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5F).m_60955_()));
    public static final Block POWDER_SNOW = f_152499_;
    /**
     * A plain Block, so without vanilla CactusBlock's growth and contact damage.
     */
    public static final Block f_50128_ = reg("cactus", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block CACTUS = f_50128_;
    public static final Block f_50135_ = reg("soul_sand", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60956_(0.4F)));
    public static final Block SOUL_SAND = f_50135_;
    public static final Block SOUL_SOIL = reg("soul_soil", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    /**
     * Only the speed factor is set here; vanilla's honey block also lowers jump height and slows
     * sliding.
     */
    public static final Block f_50719_ = reg("honey_block", new Block(BlockBehaviour.Properties.m_284310_().m_60956_(0.4F).m_60955_()));
    public static final Block HONEY_BLOCK = f_50719_;
    /**
     * A plain Block, so standing on it does no damage, unlike vanilla's MagmaBlock.
     */
    public static final Block f_50450_ = reg("magma_block", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60978_(0.5F).m_60953_(s -> 3)));
    public static final Block MAGMA_BLOCK = f_50450_;
    public static final Block f_50449_ = reg("frosted_ice", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60955_().m_60977_()));
    public static final Block FROSTED_ICE = f_50449_;
    public static final Block f_50628_ = reg("bubble_column", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(100.0F).m_222994_().m_280170_()));
    public static final Block BUBBLE_COLUMN = f_50628_;
    public static final Block f_50186_ = reg("melon", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block MELON = f_50186_;
    public static final Block f_50249_ = reg("carrots", new CropBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_(), "carrot"));
    public static final Block CARROTS = f_50249_;
    public static final Block WHEAT = reg("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50077_ = reg("tnt", new TntBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block TNT = f_50077_;
    /**
     * A plain Block with no block entity or facing, while vanilla's DispenserBlock has both.
     */
    public static final Block f_50061_ = reg("dispenser", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block DISPENSER = f_50061_;
    public static final Block FIRE = reg("fire", new FireBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_222994_()));
    /**
     * BaseFireBlock forces light 15 on soul fire in this stub; vanilla soul fire gives light 10.
     */
    public static final Block SOUL_FIRE = reg("soul_fire", new FireBlock(BlockBehaviour.Properties.m_284310_().m_280170_().m_222994_()));
    /**
     * Gets no ticker, since BaseEntityBlock returns null here, so the spawner never spawns;
     * vanilla SpawnerBlock ticks its block entity.
     */
    public static final Block f_50085_ = reg("spawner", new EntityBlockOf(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F), SpawnerBlockEntity::new));
    public static final Block SPAWNER = f_50085_;
    /**
     * Has no facing, chest type or waterlogged state and never joins into a double chest, unlike
     * vanilla ChestBlock.
     */
    public static final Block CHEST = reg("chest", new EntityBlockOf(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_278183_(), ChestBlockEntity::new));
    public static final Block BREWING_STAND = reg("brewing_stand", new EntityBlockOf(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F), BrewingStandBlockEntity::new));
    public static final Block BELL = reg("bell", new EntityBlockOf(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F), BellBlockEntity::new));
    public static final Block f_50155_ = reg("ladder", new LadderBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5F).m_60955_()));
    public static final Block LADDER = f_50155_;
    /**
     * Pressure plates are plain Blocks with no powered state, unlike vanilla's pressure plate
     * blocks.
     */
    public static final Block f_50165_ = reg("stone_pressure_plate", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block STONE_PRESSURE_PLATE = f_50165_;
    public static final Block f_50709_ = reg("polished_blackstone_pressure_plate", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block POLISHED_BLACKSTONE_PRESSURE_PLATE = f_50709_;
    public static final Block f_50266_ = reg("tripwire_hook", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block TRIPWIRE_HOOK = f_50266_;
    public static final Block f_50267_ = reg("tripwire", new TripWireBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block TRIPWIRE = f_50267_;
    /**
     * A plain Block with no block entity, while vanilla's sculk sensor keeps one to listen for
     * vibrations.
     */
    public static final Block f_152500_ = reg("sculk_sensor", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F).m_60953_(s -> 1)));
    public static final Block SCULK_SENSOR = f_152500_;
    public static final Block f_276595_ = reg("calibrated_sculk_sensor", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F).m_60953_(s -> 1)));
    public static final Block CALIBRATED_SCULK_SENSOR = f_276595_;
    public static final Block f_220858_ = reg("sculk_shrieker", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F).m_60953_(s -> 1)));
    public static final Block SCULK_SHRIEKER = f_220858_;
    /**
     * A bare subclass with no interactions, where vanilla uses CauldronBlock.
     */
    public static final Block f_50256_ = reg("cauldron", new AbstractCauldronBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)) {});
    public static final Block CAULDRON = f_50256_;
    public static final Block f_152476_ = reg("water_cauldron", new LayeredCauldronBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)));
    public static final Block WATER_CAULDRON = f_152476_;
    /**
     * A plain Block, so using it opens no menu, unlike vanilla's smithing table.
     */
    public static final Block f_50625_ = reg("smithing_table", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_278183_()));
    public static final Block SMITHING_TABLE = f_50625_;
    public static final Block f_50683_ = reg("campfire", new CampfireBlock(true, 1, BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_().m_278183_().m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0)));
    public static final Block CAMPFIRE = f_50683_;
    public static final Block f_50684_ = reg("soul_campfire", new CampfireBlock(false, 2, BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_().m_278183_().m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0)));
    public static final Block SOUL_CAMPFIRE = f_50684_;

    static {
        // Vanilla blocks the mod's data and code name only by id, with their vanilla strength.
        reg("light", new LightBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_222994_().m_60913_(-1.0F, 3600000.8F)));
        reg("iron_bars", new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F).m_60955_()));
        // Command blocks, structure blocks and jigsaws are plain Blocks here, with no block entity
        // as vanilla gives them.
        for (String id : "bedrock barrier command_block chain_command_block repeating_command_block structure_block jigsaw end_portal_frame".split(" "))
            reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
        for (String id : "end_portal end_gateway nether_portal".split(" "))
            reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
        reg("structure_void", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_222994_()));
        reg("reinforced_deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(55.0F, 1200.0F)));
        stone("cobblestone mossy_cobblestone smooth_stone grindstone", 2.0F, 6.0F);
        stone("cobbled_deepslate stonecutter", 3.5F, 6.0F);
        stone("end_stone", 3.0F, 9.0F);
        stone("enchanting_table", 5.0F, 1200.0F);
        stone("sandstone red_sandstone", 0.8F, 0.8F);
        stone("dripstone_block", 1.5F, 1.0F);
        stone("calcite", 0.75F, 0.75F);
        for (String id : "infested_stone infested_cobblestone infested_stone_bricks infested_mossy_stone_bricks infested_cracked_stone_bricks infested_chiseled_stone_bricks infested_deepslate".split(" "))
            reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60913_(id.equals("infested_deepslate") ? 1.5F : 0.75F, 0.75F)));
        for (String id : "gravel clay".split(" ")) reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
        for (String id : "crafting_table lectern cartography_table fletching_table loom".split(" "))
            reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_278183_()));
        for (String id : "dead_bush seagrass tall_seagrass".split(" "))
            reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));
        reg("sugar_cane", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_60977_()));
        reg("bamboo", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F).m_60977_().m_60955_()));
    }

    /** Stone-like blocks that drop only to the right tool. */
    private static void stone(String ids, float destroyTime, float resistance) {
        for (String id : ids.split(" ")) reg(id, new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(destroyTime, resistance)));
    }

    private static Block reg(String id, Block block) {
        net.minecraftforge.registries.ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    /** A vanilla block whose only job here is to carry its block entity. */
    private static final class EntityBlockOf extends BaseEntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        EntityBlockOf(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<?> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
        @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    }
}
