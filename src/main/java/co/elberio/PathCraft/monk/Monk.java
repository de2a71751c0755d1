package co.elberio.PathCraft.monk;

/**
 * Monk support logic: bare-fist damage, ki strike, stone fist digging and flurry of blows.
 */
public final class Monk {
    private Monk() {}

    /** The bare-hand fist base: the best unarmed-strike feature's `fist(dice, scale)`, or 0 without one. */
    public static double fist(co.elberio.PathCraft.model.CompiledCharacter c) {
        // Takes the highest fist value among unarmed_strike features. Scale defaults to 0.75, and
        // no feature gives 0.
        return c.featuresOfType("pathcraft:unarmed_strike")
                .mapToDouble(f -> co.elberio.PathCraft.rules.MonkRules.fist(
                        f.string("dice").orElse(""), f.number("scale", 0.75)))
                .max().orElse(0);
    }

    /** True when the player is fighting bare-handed: an empty main hand and no wild shape form. */
    public static boolean bare(net.minecraft.world.entity.player.Player player) {
        return player.m_21205_().m_41619_() && co.elberio.PathCraft.druid.WildShape.current(player).isEmpty();
    }

    /** Adds every ki_strike feature's counts_as entries to the attack's bypasses; unchanged without any. */
    public static co.elberio.PathCraft.combat.WeaponService.Used withKi(
            net.minecraft.world.entity.player.Player player,
            co.elberio.PathCraft.combat.WeaponService.Used bare) {
        // The union collapses duplicate counts_as entries across features.
        java.util.Set<String> counts = new java.util.HashSet<>();
        co.elberio.PathCraft.character.CharacterService.compiled(player)
                .featuresOfType("pathcraft:ki_strike")
                .forEach(f -> counts.addAll(f.strings("counts_as")));
        // Without any counts_as entry the same instance is returned.
        if (counts.isEmpty()) return bare;
        // A fresh set, so the incoming Used's bypasses stay unchanged.
        var bypasses = new java.util.HashSet<>(bare.bypasses());
        bypasses.addAll(counts);
        return new co.elberio.PathCraft.combat.WeaponService.Used(
                bare.def(), bypasses, bare.masterwork(), bare.enhancement(), bare.abilities());
    }

    /** The best Stone Fist tier for breaking blocks; empty when the character has none. */
    public static java.util.Optional<net.minecraft.world.item.Tier> digTier(co.elberio.PathCraft.model.CompiledCharacter c) {
        net.minecraft.world.item.Tier best = null;
        // The stream's iterator is wrapped as an Iterable so the loop walks it once. Unknown tier
        // ids give null and are skipped. Only a strictly greater m_6604_ replaces the best, so
        // ties keep the earlier feature.
        for (var f : (Iterable<co.elberio.PathCraft.model.FeatureSpec>) c.featuresOfType("pathcraft:stone_fist")::iterator) {
            net.minecraft.world.item.Tier t = tier(f.string("tier").orElse(""));
            if (t != null && (best == null || t.m_6604_() > best.m_6604_())) best = t;
        }
        return java.util.Optional.ofNullable(best);
    }

    static net.minecraft.world.item.Tier tier(String id) {
        // Ids match exactly and case-sensitively; anything else is null.
        return switch (id) {
            case "wood"    -> net.minecraft.world.item.Tiers.WOOD;
            case "stone"   -> net.minecraft.world.item.Tiers.STONE;
            case "iron"    -> net.minecraft.world.item.Tiers.IRON;
            case "diamond" -> net.minecraft.world.item.Tiers.DIAMOND;
            case "netherite" -> net.minecraft.world.item.Tiers.NETHERITE;
            default -> null;
        };
    }

    /** Flurry of Blows: the summed attack-speed share of all flurry features. */
    public static double flurry(co.elberio.PathCraft.model.CompiledCharacter c) {
        // Shares add up: 0.1 and 0.15 give 0.25. A missing speed counts as 0.
        return c.featuresOfType("pathcraft:flurry_of_blows").mapToDouble(f -> f.number("speed", 0)).sum();
    }
}
