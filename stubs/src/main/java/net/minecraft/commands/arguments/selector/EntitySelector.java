// Stand-in for Minecraft 1.20.1: EntitySelector, a parsed @s/@p/@a/@e/@r, player name or UUID, resolved
// against the source's server when a command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);

    /** 's', 'p', 'a', 'e', 'r', or 0 for a name or UUID */
    final char kind;
    final String playerName;
    final UUID entityUuid;
    int limit;
    Double minDistance, maxDistance;
    String name;
    boolean negateName;
    String type, sort;
    boolean negateType;

    EntitySelector(char kind, String playerName, UUID entityUuid) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUuid = entityUuid;
        this.limit = kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1;
    }

    /** getMaxResults */
    public int m_121138_() { return limit; }

    /** includesEntities: may select something that is not a player */
    public boolean m_121159_() { return kind == 'e' || kind == 's' || entityUuid != null; }

    /** isSelfSelector */
    public boolean m_121162_() { return kind == 's'; }

    /** findSingleEntity */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> list = m_121160_(source);
        if (list.isEmpty()) throw EntityArgument.f_91439_.create();
        if (list.size() > 1) throw EntityArgument.f_91436_.create();
        return list.get(0);
    }

    /** findEntities */
    public List<? extends Entity> m_121160_(CommandSourceStack source) {
        // Neither finder checks permission in this stub; Minecraft's findEntities and findPlayers
        // throw when a source below permission level 2 uses an @ selector.
        if (!m_121159_()) return m_121166_(source);
        if (kind == 's') return source.m_81373_() != null && matches(source, source.m_81373_()) ? List.of(source.m_81373_()) : List.of();
        List<Entity> pool = new ArrayList<>();
        for (ServerLevel level : levels(source)) pool.addAll(level.m_6249_(null, EVERYWHERE, e -> true));
        if (entityUuid != null) {
            for (Entity e : pool) if (e.m_20148_().equals(entityUuid)) return List.of(e);
            for (ServerPlayer p : players(source)) if (p.m_20148_().equals(entityUuid)) return List.of(p);
            return List.of();
        }
        for (ServerPlayer p : players(source)) if (!pool.contains(p)) pool.add(p);
        pool.removeIf(e -> !e.m_6084_() || !matches(source, e));
        if ("nearest".equals(sort) || "furthest".equals(sort)) {
            pool.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(source.m_81371_())));
            if ("furthest".equals(sort)) Collections.reverse(pool);
        } else if ("random".equals(sort)) Collections.shuffle(pool);
        return pool.size() > limit ? pool.subList(0, limit) : pool;
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> list = m_121166_(source);
        if (list.size() != 1) throw EntityArgument.f_91438_.create();
        return list.get(0);
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) {
        if (playerName != null) {
            for (ServerPlayer p : players(source))
                if (p.m_36316_().getName().equalsIgnoreCase(playerName)) return List.of(p);
            return List.of();
        }
        if (entityUuid != null) {
            for (ServerPlayer p : players(source)) if (p.m_20148_().equals(entityUuid)) return List.of(p);
            return List.of();
        }
        if (kind == 's') {
            return source.m_81373_() instanceof ServerPlayer p && matches(source, p) ? List.of(p) : List.of();
        }
        List<ServerPlayer> pool = new ArrayList<>(players(source));
        pool.removeIf(p -> (kind != 'a' && !p.m_6084_()) || !matches(source, p));
        if (kind == 'p') {
            Vec3 at = source.m_81371_();
            pool.sort(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(at)));
        } else if (kind == 'r') {
            List<ServerPlayer> shuffled = new ArrayList<>();
            while (!pool.isEmpty()) shuffled.add(pool.remove(source.m_81372_().m_213780_().m_188503_(pool.size())));
            pool = shuffled;
        }
        return pool.size() > limit ? pool.subList(0, limit) : pool;
    }

    private boolean matches(CommandSourceStack source, Entity e) {
        if (type != null) {
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(type.replace("#", ""));
            boolean is = id != null && (type.startsWith("#")
                    ? e.m_6095_().m_204039_(net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256939_, id))
                    : id.equals(net.minecraft.world.entity.EntityType.m_20613_(e.m_6095_())));
            if (is == negateType) return false;
        }
        if (name != null && e.m_7755_().getString().equals(name) == negateName) return false;
        if (minDistance == null && maxDistance == null) return true;
        if (e.m_9236_() != source.m_81372_()) return false;
        double d = Math.sqrt(e.m_20182_().m_82557_(source.m_81371_()));
        return (minDistance == null || d >= minDistance) && (maxDistance == null || d <= maxDistance);
    }

    private static List<ServerPlayer> players(CommandSourceStack source) {
        return source.m_81377_() == null ? List.of() : source.m_81377_().m_6846_().m_11314_();
    }

    /** The source's level and every level a player is in. */
    private static Set<ServerLevel> levels(CommandSourceStack source) {
        Set<ServerLevel> levels = new LinkedHashSet<>();
        if (source.m_81372_() != null) levels.add(source.m_81372_());
        for (ServerPlayer p : players(source)) levels.add(p.m_284548_());
        return levels;
    }
}
