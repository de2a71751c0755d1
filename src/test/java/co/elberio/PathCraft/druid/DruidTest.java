/*
 * Exercises WILD_SHAPE through CharacterActions.handle, which takes the form id in a tag and
 * returns a result with ok() and messages. A level 4 druid can't take the spider form and gets a
 * spell id refused. It takes the wolf, can't cast while shaped, and returns with an empty form,
 * after which its one daily use is gone. The second test shows metal armour locks the druid class
 * only when worn; the lock ends the shape, empties the caster list and outlasts taking the armour
 * off.
 */
package co.elberio.PathCraft.druid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.spell.CastTest;
import co.elberio.PathCraft.spell.SpellService;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The WILD_SHAPE action - forms opened by level, a daily pool, no casting while shaped. */
class DruidTest {

    /**
     * Puts the form id in the tag under the key form; an empty string asks to return from the
     * shape.
     */
    private static CharacterActions.Result shape(ServerPlayer p, String form) {
        CompoundTag data = new CompoundTag();
        data.m_128359_("form", form);
        return CharacterActions.handle(p, CharacterActions.Action.WILD_SHAPE, data);
    }

    @Test
    void wildShapeTakesAnOpenFormBlocksCastingAndSpendsTheDailyUse() {
        ServerPlayer p = CastTest.caster("Shifter", 12000, "human druid 4");
        assertEquals(List.of("Your level is too low for that form."), shape(p, "pathcraft:wild_shape_spider").messages());
        // A spell id is not a form, so it is refused as unknown.
        assertEquals(List.of("You don't know that form."), shape(p, "pathcraft:fireball").messages());
        assertTrue(shape(p, "pathcraft:wild_shape_wolf").ok());
        assertEquals(Optional.of("minecraft:wolf"), WildShape.entityOf(p));
        assertTrue(Game.text(Game.as(p, "pathcraft cast cure_light_wounds")).contains("You can't cast in a wild shape"));
        assertTrue(shape(p, "").ok(), "an empty form returns");
        assertEquals(Optional.empty(), WildShape.entityOf(p));
        // With no shape active, returning again is refused.
        assertEquals(List.of("You are not in a wild shape."), shape(p, "").messages());
        // Level 4 gives one use a day, already spent on the wolf.
        assertEquals(List.of("No wild shapes left."), shape(p, "pathcraft:wild_shape_wolf").messages(),
                "one use a day at level 4");
    }

    @Test
    void metalArmourLocksTheDruidAndTheLockOutlastsIt() {
        ServerPlayer p = CastTest.caster("Ironbark", 12100, "human druid 4");
        ItemStack iron = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "iron_chestplate")));
        // A copy goes to the main hand so the original stack can be worn later.
        p.m_8061_(EquipmentSlot.MAINHAND, iron.m_41777_());
        // The assertions rely on the mod noticing each equipment change within these 20 ticks.
        Game.session().tick(20);
        assertFalse(ArmorLock.locked(p, "pathcraft:druid"), "metal in the hand is not worn");
        // Held metal leaves the druid with its one caster.
        assertEquals(1, SpellService.casters(p).size());
        assertTrue(shape(p, "pathcraft:wild_shape_wolf").ok());
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        p.m_8061_(EquipmentSlot.CHEST, iron);
        Game.session().tick(20);
        assertTrue(ArmorLock.locked(p, "pathcraft:druid"));
        assertEquals(Optional.empty(), WildShape.entityOf(p), "a new lock ends the wild shape");
        assertEquals(List.of(), SpellService.casters(p), "a locked class casts nothing");
        // Locked, the spell counts as unknown rather than blocked.
        assertTrue(Game.text(Game.as(p, "pathcraft cast cure_light_wounds")).contains("You don't know that spell"));
        p.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        Game.session().tick(20);
        assertTrue(ArmorLock.locked(p, "pathcraft:druid"), "the lock lasts a day after the metal comes off");
    }
}
