/*
 * Sets the mod up at load time. Forge runs this constructor once for the @Mod class, and it
 * registers three config specs, hands the mod event bus to each content registrar, starts bridges
 * to other mods only when those mods are loaded, and adds two bus listeners. The work tied to
 * later lifecycle phases is placed in those listeners rather than run here: capability
 * registration, and network plus game rule setup. Because of that, SpellEffects.griefingRule and
 * DeathsToll.rule stay unassigned until common setup has run its queued work.
 */
package co.elberio.PathCraft;

import co.elberio.PathCraft.alchemy.PathCraftAlchemy;
import co.elberio.PathCraft.astral.AstralBlocks;
import co.elberio.PathCraft.astral.CarriedPockets;
import co.elberio.PathCraft.attribute.PathCraftAttributes;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.compat.WaystonesCompat;
import co.elberio.PathCraft.compat.immersive.ImmersiveCompat;
import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.config.DefaultConfigs;
import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.config.PathCraftWishConfig;
import co.elberio.PathCraft.cooking.PathCraftCooking;
import co.elberio.PathCraft.death.DeathsToll;
import co.elberio.PathCraft.entity.PathCraftEntities;
import co.elberio.PathCraft.forge.PathCraftForge;
import co.elberio.PathCraft.item.PathCraftItems;
import co.elberio.PathCraft.loot.PathCraftLoot;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.skills.SkillLoot;
import co.elberio.PathCraft.spell.SpellEffects;
import co.elberio.PathCraft.trade.PathCraftTrades;
import co.elberio.PathCraft.world.PathCraftWorld;

import com.mojang.logging.LogUtils;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * PathCraft RPG mod entry point: registers configs, content, compat bridges,
 * capabilities and game rules.
 */
@Mod(PathCraft.MOD_ID)
public final class PathCraft {

    public static final String MOD_ID = "pathcraft";

    public static final Logger LOGGER = LogUtils.getLogger();

    public PathCraft() {
        // Every registrar and listener below gets this same mod bus, so what they add fires on mod
        // lifecycle events, not game events.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PathCraftConfig.SPEC);
        // The name given here is Forge's default server config file name for this mod id, so it
        // has to be edited together with MOD_ID.
        DefaultConfigs.writeIfMissing(PathCraftConfig.SPEC, "pathcraft-server.toml");

        // Wish settings live in their own common config file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, PathCraftWishConfig.SPEC, "pathcraft-wish.toml");

        // Client-only config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, PathCraftClientConfig.SPEC);

        // Each registrar only receives the bus, and nothing is read back from any of them here.
        PathCraftAttributes.register(modBus);
        PathCraftItems.register(modBus);
        PathCraftEntities.register(modBus);
        PathCraftForge.register(modBus);
        PathCraftWorld.register(modBus);
        PathCraftAlchemy.register(modBus);
        PathCraftTrades.register(modBus);
        PathCraftCooking.register(modBus);
        SkillLoot.register(modBus);
        PathCraftLoot.register(modBus);

        // LevelledWorld bridge — soft dependency, only when present.
        if (ModList.get().isLoaded("levelledworld")) {
            // Runs only when the mod list reports levelledworld as loaded.
            LevelledWorldCompat.init(modBus);
        }

        // Astral blocks always register; the Immersive bridge only when present.
        AstralBlocks.register(modBus);
        // Unlike the checks for the other two bridges, the presence test for the Immersive bridge
        // is made by ImmersiveCompat itself.
        if (ImmersiveCompat.present()) {
            ImmersiveCompat.init();
        }

        // Waystones bridge — only when Waystones is loaded.
        if (ModList.get().isLoaded("waystones")) {
            // The Waystones bridge takes no bus, unlike the LevelledWorld bridge above.
            WaystonesCompat.init();
        }

        // Capabilities: the player character and carried pockets.
        modBus.addListener((RegisterCapabilitiesEvent e) -> {
            // Both capability types are registered in the same event, so lookups of either class
            // depend on this listener having run.
            e.register(PlayerCharacter.class);
            e.register(CarriedPockets.class);
        });

        // Common setup handlers can run in parallel across mods; enqueueWork holds the network and
        // game rule registration until the main thread runs the queued work.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            PathCraftNetwork.register();
            // Spell griefing is on by default; this game rule lets a server turn it off.
            SpellEffects.griefingRule = GameRules.m_46189_(
                    "pathcraftSpellGriefing", GameRules.Category.MISC, GameRules.BooleanValue.m_46250_(true));
            // Death's Toll — on by default.
            DeathsToll.rule = GameRules.m_46189_(
                    "pathcraftDeathsToll", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));
        }));

        // Logged once the listeners are queued; none of the deferred setup work has run at this
        // point.
        LOGGER.info("PathCraft RPG is loading");
    }
}
