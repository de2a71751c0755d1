/*
 * Drives /pathcraft cast end to end on a live server. A command starts a cast, session ticks let
 * its casting time run, and the tests then read buffs, health, slot lists, held charges and lock
 * state. The static helpers caster, creeperAt and level1 are shared by the other spell and class
 * tests. Their placement rules (one x per test, z fixed at Z, the mob ahead along +z) keep those
 * tests from reaching each other's players and mobs. Each test removes the mobs it spawns before
 * it ends.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.world.Locks;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** /pathcraft cast - casting time, slots, concentration, effects, bolts, held charges. */
public class CastTest {

    /** Where these tests' players stand, away from the spawn and from other test areas. */
    public static final double Z = 7300.5;

    /** A fresh caster alone at x (players all join at the same spot, and touch spells find the nearest). */
    public static ServerPlayer caster(String name, double x, String build, String... prepared) {
        ServerPlayer p = Game.newPlayer(name);
        // Adding 0.5 puts the player in the middle of block column x, at height 64 on the shared Z
        // row.
        p.m_6021_(x + 0.5, 64, Z);
        Game.as(p, "pathcraft character @s build " + build);
        // Clearing happens only when spells are named, so a caller passing none keeps whatever
        // loadout the build itself gives.
        if (prepared.length > 0) Game.as(p, "pathcraft prepare clear");
        // Each entry is passed whole after "prepare add", so an entry such as
        // "inflict_light_wounds 2" prepares two copies.
        for (String spell : prepared) Game.as(p, "pathcraft prepare add " + spell);
        return p;
    }

    /**
     * Spawns the mob dz blocks ahead of p, where aimed and touch spells look. Callers dispose of
     * it with mob.m_146870_() before their test ends.
     */
    public static LivingEntity creeperAt(ServerPlayer p, double dz) {
        LivingEntity mob = EntityType.f_20558_.m_20615_(p.m_9236_());
        mob.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + dz); // a player looks along +z at yaw 0
        p.m_9236_().m_7967_(mob);
        return mob;
    }

    static String level1(ServerPlayer p) {
        // Returns the first line of /pathcraft spells that holds "level 1 (", which is the level-1
        // slot row. orElseThrow fails the test at once if the caster has no such row.
        return Game.as(p, "pathcraft spells").stream().filter(l -> l.contains("level 1 (")).findFirst().orElseThrow();
    }

    @Test
    void castCompletesAfterItsCastingTimeAndSpendsTheSlot() {
        ServerPlayer p = caster("Armorer", 2000, "human wizard 1", "mage_armor");
        // An empty reply means the cast started without complaint; its effect comes later, on
        // ticks.
        assertEquals("", Game.text(Game.as(p, "pathcraft cast mage_armor")));
        assertTrue(CastService.casting(p));
        // A second cast during the first is refused, so one caster runs one cast at a time.
        assertTrue(Game.text(Game.as(p, "pathcraft cast mage_armor")).contains("You are already casting"));
        // Ten ticks in, the spell has neither applied its buff nor spent its slot. The slot is
        // starred only once the spell resolves.
        Game.session().tick(10);
        assertFalse(BuffService.running(p).contains("pathcraft:mage_armor"), "resolved before its 20 ticks");
        assertFalse(level1(p).contains("mage_armor*"));
        // Twelve more ticks (22 in all) pass the 20-tick casting time. The buff is now running and
        // the slot is starred, and with its only copy spent the spell counts as not prepared.
        Game.session().tick(12);
        assertFalse(CastService.casting(p));
        assertTrue(BuffService.running(p).contains("pathcraft:mage_armor"), BuffService.running(p).toString());
        assertTrue(level1(p).contains("mage_armor*"), level1(p));
        assertTrue(Game.text(Game.as(p, "pathcraft cast mage_armor")).contains("That spell is not prepared"));
    }

    @Test
    void refusesUnknownAndUnknownToTheCaster() {
        ServerPlayer p = caster("Refused", 2100, "human wizard 1");
        assertTrue(Game.text(Game.as(p, "pathcraft cast no_such_spell")).contains("Unknown spell"));
        assertTrue(Game.text(Game.as(p, "pathcraft cast cure_light_wounds")).contains("You don't know that spell"));
    }

    @Test
    void boltFliesAndHitsTheCreatureAimedAt() {
        ServerPlayer p = caster("Bolter", 2200, "human wizard 1", "magic_missile");
        // Six blocks ahead is beyond touch reach, so the missile has to fly.
        LivingEntity mob = creeperAt(p, 6);
        float before = mob.m_21223_();
        Game.as(p, "pathcraft cast magic_missile");
        // When the 20-tick cast has just ended, the missile is still in flight and health is
        // unchanged. Another 20 ticks let it arrive.
        Game.session().tick(20);
        assertEquals(before, mob.m_21223_(), "nothing lands while the spell is cast");
        Game.session().tick(20);
        assertTrue(mob.m_21223_() < before, "the missile hit: " + mob.m_21223_());
        mob.m_146870_();
    }

    @Test
    void damageWhileCastingBreaksConcentrationAndSpendsTheSlot() {
        ServerPlayer p = caster("Shaken", 2300, "human wizard 1", "mage_armor");
        Game.as(p, "pathcraft cast mage_armor");
        Game.session().tick(5);
        // Damages the caster for 15, five ticks into the cast. The 25 ticks after let the broken
        // cast post its action-bar message.
        p.m_6469_(p.m_269291_().m_269264_(), 15);
        Game.session().tick(25);
        assertTrue(p.actionBar.getString().contains("You lose your mage_armor spell"), p.actionBar.getString());
        assertFalse(BuffService.running(p).contains("pathcraft:mage_armor"));
        // A broken cast still spends its slot, so the slot shows starred although no buff was
        // given.
        assertTrue(level1(p).contains("mage_armor*"), level1(p));
    }

    @Test
    void touchSpellWithNothingInReachIsHeldDeliveredByAStrikeOrRefundedWhenItRunsOut() {
        // Two copies are prepared, so the first can be delivered and the second held and refunded,
        // each counted separately.
        ServerPlayer p = caster("Toucher", 2400, "human cleric 3", "inflict_light_wounds 2");
        Game.as(p, "pathcraft cast inflict_light_wounds");
        // Nothing is in reach when the spell resolves, so the charge is held rather than spent on
        // a target.
        Game.session().tick(25);
        assertTrue(HeldCharges.holding(p));
        assertTrue(p.actionBar.getString().contains("Holding inflict_light_wounds"), p.actionBar.getString());
        // The mob appears only after the charge is held, 1.5 blocks ahead and inside strike reach.
        LivingEntity mob = creeperAt(p, 1.5);
        List<DamageSource> landed = new ArrayList<>();
        // Records every damage source that lands on this mob and no other, so damage elsewhere in
        // the shared world is not counted.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingDamageEvent.class,
                e -> { if (e.getEntity() == mob) landed.add(e.getSource()); });
        // p strikes the mob, and one tick lets the held charge discharge through that strike.
        p.m_5706_(mob);
        Game.session().tick(1);
        assertFalse(HeldCharges.holding(p), "the strike delivered the charge");
        // Sources of type DamageTypes.f_268464_ are skipped, and any other source counts as the
        // charge's own damage.
        assertTrue(landed.stream().anyMatch(s -> !s.m_276093_(DamageTypes.f_268464_)), "the charge's own damage landed");
        mob.m_146870_();
        // Split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every starred copy, even one at the line's end. For example, "a x* b x*" splits
        // into ["a ", " b ", ""], which gives 2.
        assertEquals(1, level1(p).split("inflict_light_wounds\\*", -1).length - 1, level1(p));

        Game.as(p, "pathcraft cast inflict_light_wounds");
        Game.session().tick(25);
        // The second copy is now spent as well and held again, since nothing is in reach, so 2 are
        // starred.
        assertEquals(2, level1(p).split("inflict_light_wounds\\*", -1).length - 1, level1(p));
        Game.session().tick(200); // held for 10 s, nothing struck
        // When the hold runs out, the charge is dropped and its slot refunded, so the starred
        // count falls back to 1.
        assertFalse(HeldCharges.holding(p));
        assertEquals(1, level1(p).split("inflict_light_wounds\\*", -1).length - 1, "refunded: " + level1(p));
    }

    @Test
    void knockOpensALockedChest() {
        ServerPlayer p = caster("Knocker", 2500, "human wizard 9", "open_close");
        ServerLevel level = (ServerLevel) p.m_9236_();
        // y 65 is one above the feet at 64, two blocks ahead along +z.
        BlockPos pos = BlockPos.m_274561_(p.m_20185_(), 65, p.m_20189_() + 2); // where the caster looks
        level.m_46597_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("chest")).m_49966_());
        ((RandomizableContainerBlockEntity) level.m_7702_(pos)).m_59626_(
                new ResourceLocation("minecraft", "chests/jungle_temple_dispenser"), 42L);
        // The lock is set before the cast, so the cast's empty reply means it found a locked
        // target.
        Locks.lock(level, pos, 15);
        assertEquals("", Game.text(Game.as(p, "pathcraft cast open_close")));
        Game.session().tick(25);
        // An empty Optional from Locks.closed means nothing holds the chest shut any more.
        assertFalse(Locks.closed(level, pos, level.m_213780_()).isPresent(), "knocked open");
    }
}
