/*
 * Rewrites the damage of two server-side hurt paths. Damage whose source has a save entry is cut
 * by a saving throw. Melee or ranged hits between two entities that both have PathCraft numbers
 * are re-rolled as an attack contest. onCriticalHit records crits in JUMP_CRITS keyed by player
 * UUID, and onHurt consumes that entry through takeJumpCrit, so the crit event has to precede the
 * hurt event within the same game tick. Before the roll, onHurt reshapes the base amount in a
 * fixed order, then folds flanking, sneak attack, item, smite, favored and racial terms into one
 * AttackResolver.Attack, and after writing the outcome back it runs a chain of rider hooks.
 */
package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.druid.WildShape;
import co.elberio.PathCraft.feedback.Feedback;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.model.EffectSaveDef;
import co.elberio.PathCraft.monk.Monk;
import co.elberio.PathCraft.monk.StunningFist;
import co.elberio.PathCraft.paladin.Auras;
import co.elberio.PathCraft.paladin.HolyChampion;
import co.elberio.PathCraft.paladin.Smite;
import co.elberio.PathCraft.party.Teamwork;
import co.elberio.PathCraft.ranger.Favored;
import co.elberio.PathCraft.ranger.MasterHunter;
import co.elberio.PathCraft.rules.AttackResolver;
import co.elberio.PathCraft.rules.Concealment;
import co.elberio.PathCraft.rules.FlankingRules;
import co.elberio.PathCraft.rules.FlatFooted;
import co.elberio.PathCraft.rules.MonkRules;
import co.elberio.PathCraft.rules.SaveRules;
import co.elberio.PathCraft.rules.SneakAttackRules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShieldItem;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Turns weapon hits into PathCraft attack rolls and hazard damage into saves.
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class CombatEvents {
    // A vanilla jump crit, remembered until the hurt event of the same tick reads it.
    private record JumpCrit(int targetId, long gameTime) {}

    /**
     * Keyed by UUID, so it holds at most one pending crit per player; entries leave when read by
     * takeJumpCrit or when that player swings without a crit.
     */
    private static final Map<UUID, JumpCrit> JUMP_CRITS = new HashMap<>();

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();
        // Returns early under the same level flag that onHurt checks first, so both handlers act
        // on the same side only.
        if (player.m_9236_().f_46443_) return;

        // Since && binds tighter than ||, this reads ALLOW or (DEFAULT and vanilla crit); an
        // explicit ALLOW always counts and DENY never does.
        boolean crit = event.getResult() == Event.Result.ALLOW
            || event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical();
        if (crit) {
            // Stores the target's entity id and the current game time so takeJumpCrit can require
            // both to match on the later hurt event.
            JUMP_CRITS.put(player.m_20148_(), new JumpCrit(event.getTarget().m_19879_(), player.m_9236_().m_46467_()));
        } else {
            JUMP_CRITS.remove(player.m_20148_()); // a swing that is not a crit clears any stale one
        }
    }

    /**
     * LOW priority lets higher-priority handlers change the amount first; their result becomes the
     * base damage fed into the attack below, which the resolved damage then overwrites.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        if (target.m_9236_().f_46443_) return;
        if (event.getAmount() <= 0) return; // nothing landed

        // A hazard with a save entry is resolved as a save, not as an attack.
        Optional<EffectSaveDef> save = SaveService.damageEntry(source);
        if (save.isPresent()) {
            // saveAgainst sets the amount and the attack path is skipped, so no attack bonuses
            // ever touch hazard damage.
            saveAgainst(event, save.get());
            return;
        }

        // Needs a living attacker other than the target; self-damage and sources without a living
        // attacker keep their amount.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || attacker == target) return;

        // The ranged flag comes from a damage-type tag and the melee flag from three specific
        // damage types, checked independently.
        boolean ranged = source.m_269533_(DamageTypeTags.f_268524_);
        boolean melee = source.m_276093_(DamageTypes.f_268464_) || source.m_276093_(DamageTypes.f_268566_)
            || source.m_276093_(DamageTypes.f_268511_);
        if (!ranged && !melee) return; // anything else keeps its vanilla number

        // Ranged hits use Charge.NONE, so its damage and attack terms can still be used
        // unconditionally below.
        MountedCharge.Charge charge = melee ? MountedCharge.of(attacker) : MountedCharge.Charge.NONE;
        // Multipliers of 1 or less are ignored, so a charge only raises damage; 4.0 with a charge
        // multiplier of 2.0 becomes 8.0.
        if (charge.damage() > 1.0) event.setAmount((float) (event.getAmount() * charge.damage()));

        if (melee && attacker instanceof ServerPlayer heavy) {
            // Multiplies the amount as it stands after the charge, so the two stack: 4 base, ×2
            // charge, ×3 vital strike gives 24.
            int times = VitalStrike.multiplier(CharacterService.compiled(heavy),
                CharacterEvents.of(heavy).toggled("vital_strike"));
            if (times > 1) event.setAmount(event.getAmount() * times);
        }

        // A wild-shaped melee hit starts from a base of 1.
        if (melee && attacker instanceof Player shaped && WildShape.current(shaped).isPresent()) {
            // Set after the multipliers above, so charge and vital strike do not carry into a
            // wild-shaped attacker's base.
            event.setAmount(1.0F);
        }

        // An unarmed monk's fist replaces the vanilla base damage.
        if (melee && attacker instanceof Player fist && Monk.bare(fist)) {
            // A die value of 0 or less leaves the amount as it is.
            double die = Monk.fist(CharacterService.compiled(fist));
            if (die > 0.0) {
                // replaceFist takes the current amount, an attribute value of the attacker and the
                // fist die, and its result becomes the new base.
                event.setAmount((float) MonkRules.replaceFist(event.getAmount(),
                    fist.m_21133_(Attributes.f_22281_), die));
            }
        }

        // Only players carry a weapon; the null for mobs is never read by Combatants.attacker's
        // mob branch, and concealment returns 0 for it.
        WeaponService.Used weapon = attacker instanceof Player ? WeaponService.of(attacker, source) : null;
        boolean near = attacker.m_20280_(target) <= 81.0; // within 9 blocks
        Optional<Combatants.Attacker> from = Combatants.attacker(attacker, ranged, near, weapon);
        Optional<Combatants.Defender> to = Combatants.defender(target, source);
        if (from.isEmpty() || to.isEmpty()) return; // one side is vanilla, so the whole number stays vanilla

        // Reached only when both sides have numbers, so a crit recorded for a vanilla exchange
        // stays in the map until the player's next swing clears it.
        boolean jumpCrit = takeJumpCrit(attacker, target);
        // Flanking is melee-only; a ranged hit gets an empty list and so no flank bonus and no
        // precise strike.
        List<LivingEntity> flankers = ranged ? List.of() : Flanking.flankers(attacker, target);
        boolean flanked = !flankers.isEmpty();
        // Sneak precision is kept apart from the teamwork precise strike because only sneak
        // decides the announce-and-riders branch at the end.
        double sneak = SneakAttacks.precision(attacker, target, ranged, near, from.get().sneakDice(), flanked);
        int flankBonus = 0;
        double strike = 0.0;
        if (flanked) {
            // Every flanking attacker gets the base bonus; teamwork additions below apply only to
            // server players.
            flankBonus = FlankingRules.ATTACK_BONUS;
            if (attacker instanceof ServerPlayer player) {
                // Outflank adds its value, truncated to int, on top of the base flank bonus.
                flankBonus += (int) Teamwork.bonus(player, "pathcraft:outflank",
                    "pathcraft:teamwork_flank_bonus", "value", flankers);
                // The teamwork dice count is truncated to int, turned into an average damage by
                // SneakAttackRules.average, and later added to sneak precision.
                strike = SneakAttackRules.average((int) Teamwork.bonus(player, "pathcraft:precise_strike",
                    "pathcraft:teamwork_precise_strike", "dice", flankers));
            }
        }
        double precision = sneak + strike;
        boolean offGuard = SneakAttacks.caughtOffGuard(attacker, target);
        // Off-guard targets get their AC recomputed from the normal AC and effective CR; players
        // always report an effective CR of 0.
        double targetAc = offGuard ? FlatFooted.armorClass(to.get().ac(), to.get().effectiveCr())
            : to.get().ac();
        // Versus.NONE lets weaponless attackers sum its attack, flat and energy terms like
        // everyone else.
        ItemAbilities.Versus versus = weapon != null ? ItemAbilities.against(weapon.abilities(), target)
            : ItemAbilities.Versus.NONE;
        Smite.Bonus smite = Smite.against(attacker, target);
        Favored.Bonus favored = Favored.against(attacker, target);
        double racial = RacialAttacks.against(attacker, target, source);

        // To-hit sums the wielder, flank, item, smite, favored, racial and charge terms; flat
        // damage sums the wielder's flat bonus with item, smite and favored; crits ignore p when
        // the wielder's flag or favored.sure() holds; and DR is measured against the weapon's
        // bypasses plus any aura grant.
        AttackResolver.Attack attack = new AttackResolver.Attack(
            from.get().bonus() + flankBonus + versus.attack() + smite.attack() + favored.attack() + racial
                + charge.attack(),
            targetAc,
            event.getAmount(),
            jumpCrit,
            from.get().flatBonus() + versus.flat() + smite.flat() + favored.flat(),
            from.get().critSteps(),
            from.get().critMultiplier(),
            precision,
            Combatants.reductionAgainst(to.get(), blessed(attacker, target, from.get().bypasses())),
            to.get().precisionImmune(),
            versus.energy(),
            target instanceof Player worn ? ItemAbilities.fortification(worn) : 0.0,
            concealment(weapon, target),
            from.get().critIgnoresP() || favored.sure(),
            CriticalEffects.confirm(attacker));
        // The random double is drawn from the attacker's own random source and passed in, so
        // resolve takes its randomness as an argument.
        AttackResolver.Outcome outcome = AttackResolver.resolve(attack, config(), attacker.m_217043_().m_188500_());

        // Every hook below tests outcome.damage() > 0 to decide whether the hit landed.
        event.setAmount(outcome.damage());
        Feedback.hit(attacker, target, attack, outcome);

        // Improved Shield Bash: a landed melee hit while raising a shield pushes the target back.
        if (melee && outcome.damage() > 0 && attacker instanceof ServerPlayer bashing && bashing.m_6117_()
            && bashing.m_21211_().m_41720_() instanceof ShieldItem
            && CharacterService.compiled(bashing).featuresOfType("pathcraft:improved_shield_bash")
                .findAny().isPresent()) {
            // The two differences are the attacker's position minus the target's on two horizontal
            // axes, which set the direction of the push.
            target.m_147240_(0.6, bashing.m_20185_() - target.m_20185_(), bashing.m_20189_() - target.m_20189_());
        }
        // Crit effects need both a PathCraft crit and positive damage from a server player.
        if (outcome.pathfinderCrit() && outcome.damage() > 0 && attacker instanceof ServerPlayer critical) {
            CriticalEffects.apply(critical, target);
        }
        if (weapon != null) {
            // Beheading draws its own fresh random value, independent of the one resolve used.
            Beheading.consider(weapon, target, to.get().precisionImmune(), from.get().critSteps(),
                outcome.p(), attacker.m_217043_().m_188500_());
        }
        // Holy Champion follows only a landed hit where smite added a positive attack bonus.
        if (attacker instanceof ServerPlayer champion && outcome.damage() > 0 && smite.attack() > 0.0) {
            HolyChampion.consider(champion, target);
        }
        if (melee && attacker instanceof ServerPlayer monk && outcome.damage() > 0) {
            // Runs on any landed melee hit by a server player; StunningFist.consider makes its own
            // checks.
            StunningFist.consider(monk, target);
        }
        if (attacker instanceof ServerPlayer hunter && outcome.damage() > 0 && favored.flat() > 0.0) {
            // Master Hunter follows only a landed hit that had a positive favored-enemy damage
            // bonus.
            MasterHunter.consider(hunter, target);
        }
        if (melee && attacker instanceof ServerPlayer maneuvering) {
            // Runs on every melee swing by a server player, whether it landed or not.
            Maneuvers.attempt(maneuvering, target);
        }

        // The three branches are exclusive: sneak attack feedback wins over the off-guard note,
        // which wins over the flanking note.
        if (sneak > 0.0 && !to.get().precisionImmune() && outcome.damage() > 0) {
            SneakAttacks.announce(attacker, target);
            // Inside this branch precisionImmune is known to be false, so riders always receive
            // false here.
            SneakAttacks.riders(attacker, target, from.get().sneakDice(), to.get().precisionImmune());
            if (attacker instanceof ServerPlayer rogue) {
                MasterStrikes.consider(rogue, target, to.get().precisionImmune());
            }
        } else if (offGuard && outcome.damage() > 0) {
            SneakAttacks.noteOffGuard(attacker, target);
        } else if (flanked && outcome.damage() > 0) {
            // The last argument reports whether precise strike dice actually counted against this
            // target.
            SneakAttacks.noteFlanking(attacker, target, flankBonus, strike > 0.0 && !to.get().precisionImmune());
        }
    }

    // Adds the bypass tokens an aura grants against this target to the weapon's own.
    static Set<String> blessed(LivingEntity actor, LivingEntity target, Set<String> bypasses) {
        // Non-players and players with no aura grant get the same set back; only a non-empty grant
        // is copied into a new set, leaving the caller's set untouched.
        if (!(actor instanceof Player owner)) return bypasses;
        Set<String> granted = Auras.blessing(owner, target);
        if (granted.isEmpty()) return bypasses;
        Set<String> combined = new HashSet<>(bypasses);
        combined.addAll(granted);
        return combined;
    }

    /**
     * Entity-type tag pathcraft:incorporeal, tested against the target's type in concealment.
     */
    public static final TagKey<EntityType<?>> INCORPOREAL = TagKey.m_203882_(Registries.f_256939_,
        Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:incorporeal")));

    static double concealment(WeaponService.Used weapon, LivingEntity target) {
        // No weapon means no concealment share, so mob attacks never suffer concealment.
        if (weapon == null) return 0.0;
        boolean unseen = target.m_20145_() && !target.m_21023_(MobEffects.f_19619_);
        // Concealment.share combines the target's incorporeal tag, the unseen flag and whether the
        // weapon has ghost_touch.
        return Concealment.share(target.m_6095_().m_204039_(INCORPOREAL), unseen,
            ItemAbilities.has(weapon.abilities(), "pathcraft:ghost_touch"));
    }

    private static void saveAgainst(LivingHurtEvent event, EffectSaveDef entry) {
        Optional<SaveService.Save> save = SaveService.save(event.getEntity(), entry.save(), SaveService.tags(entry, event.getSource()));
        // An entity with no save for this entry keeps the hazard damage unchanged.
        if (save.isEmpty()) return;
        // Teamwork can improve a player's reflex save against this damage type.
        if (event.getEntity() instanceof ServerPlayer hazarded && entry.save().equals("ref")
            && event.getSource().m_269533_(DamageTypeTags.f_268415_))
            save = Optional.of(Teamwork.betterReflex(hazarded, save.get(), SaveService.tags(entry, event.getSource())));
        // The DC depends on the entry and on two entities from the source, one of them the same
        // entity onHurt treats as the attacker.
        int dc = SaveService.dc(entry, event.getSource().m_7640_(), event.getSource().m_7639_());
        // The amount before the save is kept so feedback can report the change.
        float before = event.getAmount();
        event.setAmount(SaveService.damageAfterSave(before, entry, save.get(), dc));
        // Only shown when enabled for the entity; the displayed success fraction uses the same
        // contest bounds as attack rolls.
        if (Feedback.saves(event.getEntity()))
            Feedback.save(event.getEntity(), Feedback.hazardName(event.getSource().m_19385_()), entry.save(), save.get().bonus(), dc,
                SaveRules.fraction(save.get().bonus(), dc, PathCraftConfig.contestBounds()), Feedback.damageResult(before, event.getAmount()));
    }

    // A jump crit counts only against the same target in the same game tick.
    private static boolean takeJumpCrit(LivingEntity attacker, LivingEntity target) {
        // remove rather than get, so a crit is spent by the first hurt event that reads it even
        // when target or tick differ, and it cannot apply to a later hit.
        JumpCrit crit = JUMP_CRITS.remove(attacker.m_20148_());
        return crit != null && crit.targetId() == target.m_19879_() && crit.gameTime() == attacker.m_9236_().m_46467_();
    }

    static AttackResolver.Config config() {
        // Reads the config values on every call, so a change applies from the next hit on.
        return new AttackResolver.Config(PathCraftConfig.contestBounds(), PathCraftConfig.DAMAGE_SCALE.get(),
            PathCraftConfig.RANDOM_CRITS.get());
    }

    private CombatEvents() {}
}
