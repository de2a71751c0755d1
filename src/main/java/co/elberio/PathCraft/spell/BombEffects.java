package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.entity.PathCraftEntities;
import co.elberio.PathCraft.entity.ThrownAlchemy;
import co.elberio.PathCraft.item.PathCraftItems;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.Abilities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/** Alchemist bombs: one throwable item carrying whichever bomb kind the alchemist has toggled. */
public final class BombEffects {
    /**
     * Toggle keys starting with this prefix select the bomb kind; the rest of the key is the kind
     * name.
     */
    public static final String PREFIX = "bomb_";

    /** Bomb dice: 1 at 1st level, one more die every second level. */
    public static int dice(int level) {
        // Level 0 or below still gives 1 die. Levels 1 and 2 give 1, 3 gives 2, 5 gives 3.
        return Math.max(1, (level + 1) / 2);
    }

    /** Which kind the caster currently prepares, read off their active toggle set ("bomb_fire"…). */
    public static String kind(ServerPlayer player) {
        return CharacterEvents.of(player).toggles().stream()
                .filter(key -> key.startsWith(PREFIX))
                .map(key -> key.substring(PREFIX.length()))
                .findFirst()
                .orElse("fire");
    }

    /** Bomb damage, scaled like the other spell effects. */
    public static double damage(int level, int intelligenceModifier) {
        return dice(level) * 3.5 * PathCraftConfig.SPELL_DAMAGE_SCALE.get()
                + Math.max(0, intelligenceModifier) * PathCraftConfig.DAMAGE_SCALE.get();
    }

    /** Throw action: spawns the bomb projectile in the caster's look direction. */
    static boolean throwBomb(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer player = ctx.caster();
        double damage;
        // With dice_from = "sneak_attack", no Intelligence modifier is added, and the caster level
        // is ignored.
        if (effect.string("dice_from").filter("sneak_attack"::equals).isPresent()) {
            // Damage dice come from the character's sneak attack features.
            int dice = ctx.character().featuresOfType("pathcraft:sneak_attack")
                    .mapToInt(f -> f.integer("dice", 1)).sum();
            damage = dice * 3.5 * PathCraftConfig.SPELL_DAMAGE_SCALE.get();
        } else {
            damage = damage(ctx.casterLevel(),
                    Abilities.modifier(CharacterRules.abilityScore(ctx.character(), Ability.INT)));
        }
        ThrownAlchemy bomb = new ThrownAlchemy(PathCraftEntities.THROWN_ALCHEMY.get(), ctx.level());
        bomb.m_5602_(player);
        bomb.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
        bomb.m_37446_(new ItemStack(PathCraftItems.ALCHEMIST_BOMB.get()));
        bomb.setBomb(damage, kind(player));
        bomb.m_37251_(player, player.m_146909_(), player.m_146908_(), -10.0f, 1.0f, 1.0f);
        ctx.level().m_7967_(bomb);
        ctx.level().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12437_, SoundSource.PLAYERS, 0.6f, 0.5f);
        // Always reports success once the projectile is spawned; the effect lands later, on
        // impact.
        return true;
    }

    private BombEffects() {}
}
