package co.elberio.PathCraft.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntBiFunction;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.compat.levelledworld.Contract;
import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import mezz.jei.JeiHost;
import mezz.jei.api.recipe.RecipeType;
import net.blay09.mods.waystones.api.Waystone;
import net.blay09.mods.waystones.api.WaystonesAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * The other mods' hosts call the mod's plugins. They run when the run names the mods in pathcraft.mods
 * (jei, jade, wthit, waystones, levelledworld, patchouli); the LevelledWorld reading and the guide's absent
 * branch run always.
 */
class CompatTest {

    /**
     * A mod counts as present only when the running ModList has it loaded.
     */
    private static boolean present(String mod) {
        return ModList.get().isLoaded(mod);
    }

    @Test
    @SuppressWarnings("unchecked")
    void jeiShowsTheLabForgeAndBrewingCategories() {
        // assumeTrue marks the test as skipped, not failed, when jei is absent.
        assumeTrue(present("jei"));
        assertTrue(JeiHost.PLUGINS.containsKey(new ResourceLocation("pathcraft", "recipes")));
        List<String> types = JeiHost.CATEGORIES.keySet().stream().map(t -> t.getUid().toString()).toList();
        // The list is compared in order, so it also pins the iteration order of the categories
        // map's keys.
        assertEquals(List.of("pathcraft:alchemists_lab", "pathcraft:arcane_forge", "pathcraft:brew_potion"), types);
        // The first key is taken as the lab category, which holds only because the order checked
        // above puts the alchemist's lab first.
        RecipeType<Object> lab = (RecipeType<Object>) JeiHost.CATEGORIES.keySet().iterator().next();
        // Per the message, the lab category carries one entry for each of the 10 shipped alchemy
        // recipes.
        assertEquals(10, JeiHost.RECIPES.get(lab).size(), "one per shipped alchemy recipe");
        String shown = String.join("\n", JeiHost.describe(lab, JeiHost.RECIPES.get(lab).get(0)));
        assertTrue(shown.contains("Alchemist's Lab") && shown.contains("DC "), shown);
    }

    @Test
    void jadeAndWthitReadACreature() {
        assumeTrue(present("jade") && present("wthit"));
        Zombie zombie = EntityType.f_20501_.m_20615_(Game.player().m_9236_());
        // The tooltips are read for what the local client sees, so the zombie is placed by the
        // local player and not by a new one.
        ServerPlayer local = Game.player(); // the tooltips read what the local client sees
        zombie.m_6034_(local.m_20185_() + 2, local.m_20186_(), local.m_20189_());
        local.m_9236_().m_7967_(zombie);
        // Two ticks let the new zombie reach the client before its tooltip is built.
        Game.session().tick(2);
        String jade = String.join("\n", snownee.jade.JadeHost.entityTooltip(Minecraft.m_91087_().f_91074_, zombie));
        assertTrue(jade.contains("undead, CR 0.50, armor class"), jade);
        // Both hosts must give exactly the same text, so the two plugins are held to one output.
        assertEquals(jade, String.join("\n", mcp.mobius.waila.WthitHost.entityTooltip(Minecraft.m_91087_().f_91074_, zombie)));
        zombie.m_146870_();
    }

    @Test
    void jadeAndWthitReadAHorseForAHorseSenser() {
        assumeTrue(present("jade") && present("wthit"));
        ServerPlayer ranger = Game.newPlayer("CompatRider");
        // A level 5 ranger has, per the comment, 5 ranks of handle animal, and the horse tooltip
        // shows speed and jump to a player with those ranks.
        Game.as(ranger, "pathcraft character CompatRider build human ranger 5"); // 5 ranks of handle animal
        Entity horse = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("horse")).m_20615_(ranger.m_9236_());
        horse.m_6034_(ranger.m_20185_() + 2, ranger.m_20186_(), ranger.m_20189_());
        ranger.m_9236_().m_7967_(horse);
        String jade = String.join("\n", snownee.jade.JadeHost.entityTooltip(ranger, horse));
        assertTrue(jade.contains("Speed ") && jade.contains(", jump "), jade);
        assertEquals(jade, String.join("\n", mcp.mobius.waila.WthitHost.entityTooltip(ranger, horse)));
        horse.m_146870_();
    }

    @Test
    void waystonesAreAttunementDestinations() {
        assumeTrue(present("waystones"));
        ServerPlayer wizard = Game.newPlayer("CompatTraveller");
        Game.as(wizard, "pathcraft character CompatTraveller build human wizard 9");
        // The waystone is activated for the wizard at 11100 on the first coordinate, which is the
        // number the listing must show.
        WaystonesAPI.activateWaystone(wizard, new Waystone(Level.f_46428_, new BlockPos(11100, 64, 0), "Crossroads"));
        String list = Game.text(Game.as(wizard, "pathcraft attunement"));
        // The listing includes the waystone while its count still starts at 0, so a waystone does
        // not fill one of the wizard's own attunements.
        assertTrue(list.contains("Attunements (0/") && list.contains("Waystone: Crossroads  overworld 11100"), list);
        // The name is typed here in lower case and still matches "Waystone: Crossroads".
        assertTrue(Game.text(Game.as(wizard, "pathcraft attunement select waystone: crossroads"))
                .contains("Destination: Waystone: Crossroads"));
        // The forget reply must not say "Forgot", since the waystone is not one of the caster's
        // own attunements.
        assertFalse(Game.text(Game.as(wizard, "pathcraft attunement forget Waystone: Crossroads")).contains("Forgot"),
                "a waystone is not the caster's own to forget");
    }

    @Test
    void levelledWorldIsOfferedTheContractAndItsAnswersAreRead() {
        if (present("levelledworld")) {
            // When levelledworld is loaded, the messages queued for it must include pathcraft's
            // contract-version message with MAJOR as its payload.
            List<InterModComms.IMCMessage> sent = InterModComms.getMessages(Contract.LEVELLEDWORLD_MOD_ID).toList();
            assertTrue(sent.stream().anyMatch(m -> m.senderModId().equals("pathcraft")
                    && m.method().equals(Contract.IMC_CONTRACT_VERSION) && m.messageSupplier().get().equals(Contract.MAJOR)));
        }
        ToIntBiFunction<Object, Object> area = (level, pos) -> 7;
        // Three messages are read: a good area function, a breakdown whose payload is a String and
        // not the expected type, and a version from a sender other than levelledworld.
        LevelledWorldCompat.Link link = LevelledWorldCompat.read(List.of(
                new InterModComms.IMCMessage("levelledworld", "pathcraft", Contract.IMC_AREA_LEVEL, () -> area),
                new InterModComms.IMCMessage("levelledworld", "pathcraft", Contract.IMC_AREA_BREAKDOWN, () -> "wrong type"),
                new InterModComms.IMCMessage("othermod", "pathcraft", Contract.IMC_CONTRACT_VERSION, () -> 9)));
        // Only levelledworld's version counts, so the stranger's 9 leaves the link supported.
        assertTrue(link.supported(), "a stranger's version is ignored");
        assertEquals(7, link.area().applyAsInt(null, null));
        assertNull(link.breakdown(), "a payload of the wrong type is skipped");
        // A version from levelledworld one above MAJOR makes the link unsupported.
        assertFalse(LevelledWorldCompat.read(List.of(new InterModComms.IMCMessage("levelledworld", "pathcraft",
                Contract.IMC_CONTRACT_VERSION, () -> Contract.MAJOR + 1))).supported());
    }

    @Test
    void guideIsAPatchouliBook() {
        ServerPlayer reader = Game.newPlayer("CompatReader");
        String said = Game.text(Game.as(reader, "pathcraft guide"));
        // Without Patchouli the command only explains that it needs Patchouli, so the test stops
        // there.
        if (!present("patchouli")) {
            assertTrue(said.contains("needs Patchouli"), said);
            return;
        }
        assertTrue(said.contains("You receive the Field Guide"), said);
        // The field guide is found by item and by its tag: a patchouli guide_book stack whose
        // m_41783_ compound holds "pathcraft:field_guide" under "patchouli:book".
        assertTrue(reader.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ForgeRegistries.ITEMS
                .getValue(new ResourceLocation("patchouli", "guide_book"))
                && "pathcraft:field_guide".equals(s.m_41783_().m_128461_("patchouli:book"))));
    }
}
