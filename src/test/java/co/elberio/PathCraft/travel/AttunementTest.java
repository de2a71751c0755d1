/*
 * Tests attunement from the command side. A non-caster is refused, and a wizard attunes to a named
 * place by standing still long enough, while moving away breaks the ritual. The place is then
 * listed, selected by name regardless of case, and reached by casting Teleport. A second test
 * saves and loads Attunements directly, checking that a path key survives for a caster with no
 * places of its own.
 */
package co.elberio.PathCraft.travel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Attune to a place by standing still, list and select it, then Teleport there. */
class AttunementTest {

    @Test
    void attuneListSelectAndTeleport() {
        ServerPlayer fighter = Game.newPlayer("AttuneFighter");
        Game.as(fighter, "pathcraft character AttuneFighter build human fighter 5");
        assertTrue(Game.text(Game.as(fighter, "pathcraft attune Camp")).contains("Only a caster"));

        ServerPlayer wizard = Game.newPlayer("AttuneWizard");
        Game.as(wizard, "pathcraft character AttuneWizard build human wizard 9");
        // Stone at y 63 gives the wizard ground to stand on at 4000 64 0.
        wizard.m_9236_().m_46597_(new BlockPos(4000, 63, 0), net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(new net.minecraft.resources.ResourceLocation("stone")).m_49966_());
        wizard.m_6034_(4000.5, 64, 0.5);
        Game.as(wizard, "pathcraft attune Tower");
        assertTrue(wizard.actionBar.getString().contains("Attuning to Tower"));
        // Moving 10 blocks after 60 ticks breaks the ritual within the next 10.
        Game.session().tick(60);
        wizard.m_6034_(4010.5, 64, 0.5);
        Game.session().tick(10);
        assertTrue(wizard.actionBar.getString().contains("broken"), "walking off breaks the ritual");

        wizard.m_6034_(4000.5, 64, 0.5);
        Game.as(wizard, "pathcraft attune Tower");
        // Standing still for 220 ticks completes the attunement.
        Game.session().tick(220);
        assertTrue(wizard.actionBar.getString().contains("Attuned to Tower"), wizard.actionBar.getString());
        String list = Game.text(Game.as(wizard, "pathcraft attunement"));
        // The list shows the name, the dimension and the block coordinates where the wizard stood.
        assertTrue(list.contains("Tower  overworld 4000 64 0"), list);
        assertTrue(Game.text(Game.as(wizard, "pathcraft attunement select Nowhere")).contains("No destination"));
        // "tower" selects Tower, so names are matched regardless of case.
        assertTrue(Game.text(Game.as(wizard, "pathcraft attunement select tower")).contains("Destination: Tower"));

        // Moved 200 blocks away, so a landing near x 4000.5 can only come from Teleport.
        wizard.m_6034_(4200.5, 64, 0.5);
        Game.as(wizard, "pathcraft prepare clear");
        Game.as(wizard, "pathcraft prepare add teleport");
        Game.as(wizard, "pathcraft cast teleport");
        Game.session().tick(40);
        // A delta of 2.0 lets the landing be up to 2 blocks off the attuned x.
        assertEquals(4000.5, wizard.m_20185_(), 2.0, "Teleport lands at the selected attunement");
    }

    @Test
    void aPathKeyWithoutOwnPlacesSurvivesASave() {
        Attunements data = new Attunements();
        UUID caster = UUID.randomUUID();
        // The key names another member while the caster has no attunements. The round trip through
        // a CompoundTag must still keep it.
        data.setPathKey(caster, "member:" + UUID.randomUUID());
        assertEquals(data.pathKey(caster), Attunements.load(data.m_7176_(new CompoundTag())).pathKey(caster));
    }
}
