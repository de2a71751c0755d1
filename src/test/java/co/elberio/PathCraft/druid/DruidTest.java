package co.elberio.PathCraft.druid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J23: the WILD_SHAPE action - forms opened by level, a daily pool, no casting while shaped. */
class DruidTest {

    private static CharacterActions.Result shape(ServerPlayer p, String form) {
        CompoundTag data = new CompoundTag();
        data.m_128359_("form", form);
        return CharacterActions.handle(p, CharacterActions.Action.WILD_SHAPE, data);
    }

    @Test
    void wildShapeTakesAnOpenFormBlocksCastingAndSpendsTheDailyUse() {
        ServerPlayer p = CastTest.caster("Shifter", 12000, "human druid 4");
        assertEquals(List.of("Your level is too low for that form."), shape(p, "pathcraft:wild_shape_spider").messages());
        assertEquals(List.of("You don't know that form."), shape(p, "pathcraft:fireball").messages());
        assertTrue(shape(p, "pathcraft:wild_shape_wolf").ok());
        assertEquals(Optional.of("minecraft:wolf"), WildShape.entityOf(p));
        assertTrue(Game.text(Game.as(p, "pathcraft cast cure_light_wounds")).contains("You can't cast in a wild shape"));
        assertTrue(shape(p, "").ok(), "an empty form returns");
        assertEquals(Optional.empty(), WildShape.entityOf(p));
        assertEquals(List.of("You are not in a wild shape."), shape(p, "").messages());
        assertEquals(List.of("No wild shapes left."), shape(p, "pathcraft:wild_shape_wolf").messages(),
                "one use a day at level 4");
    }
}
