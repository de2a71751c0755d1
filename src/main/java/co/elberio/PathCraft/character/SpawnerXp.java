/*
 * Pays experience for breaking a naturally placed mob spawner. onPlace tags any spawner a player
 * puts down in its persistent data. onBreak refuses tagged spawners, reads the spawned species
 * from the spawner's own data, looks up its stat block and claims the spawner's dimension and
 * position once. It then pays the breaker and nearby party members. Each payout is one kill's
 * experience at the area-adjusted challenge rating, times the configured kill count, plus the
 * party role bonus.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.Experience;
import co.elberio.PathCraft.rules.PartyRules;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Mob spawners: breaking one pays experience for what it would have poured out, to the breaker and
 * the party members nearby.
 *
 * Two guards. A spawner the player placed is tagged at placement and refused. And every spawner is
 * paid at most once, whoever breaks it.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SpawnerXp {
    /** The block-entity tag marking a spawner a player put down. Persists with the spawner. */
    static final String PLACED = "pathcraft_placed_spawner";

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().m_5776_() || !event.getPlacedBlock().m_60713_(Blocks.f_50085_)) return;
        if (event.getLevel().m_7702_(event.getPos()) instanceof SpawnerBlockEntity spawner) {
            spawner.getPersistentData().m_128379_(PLACED, true);
            spawner.m_6596_();
        }
    }

    /**
     * Runs at the lowest priority, so handlers at higher priorities see the break first.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.m_7500_() || !event.getState().m_60713_(Blocks.f_50085_)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // A configured kill count of zero or less turns spawner experience off entirely.
        if (PathCraftConfig.SPAWNER_XP_KILLS.get() <= 0) return;
        if (!(level.m_7702_(event.getPos()) instanceof SpawnerBlockEntity spawner)) return;
        if (spawner.getPersistentData().m_128471_(PLACED)) return; // a player's own
        Optional<EntityType<?>> type = spawnedType(spawner);
        // A species with no registry key, or with a key but no stat block, leaves stats empty and
        // ends the payout on the next line.
        Optional<MobStatsEntry> stats = type.flatMap(t -> Optional.ofNullable(ForgeRegistries.ENTITY_TYPES.getKey(t))).flatMap(PathCraftData::mobStats);
        if (type.isEmpty() || stats.isEmpty() || stats.get().passive()) return;
        // The claim comes after every other refusal, so a break that pays nothing for another
        // reason does not use up the spawner's one payout. A claim that fails means this dimension
        // and position were already paid.
        if (!SpawnerRecords.get(level.m_7654_()).claim(level.m_46472_().m_135782_().toString(), event.getPos())) return;

        // Without a levelled-world area level, 0 is passed to the challenge-rating lookup.
        int area = LevelledWorldCompat.areaLevelOr(level, event.getPos(), 0);
        double cr = MobStatService.crAtArea(type.get(), stats.get(), area);
        Vec3 spawnedAt = Vec3.m_82512_(event.getPos());
        // Keyed by UUID in insertion order: the breaker goes in first, and putIfAbsent keeps a
        // party member from being paid twice.
        Map<UUID, ServerPlayer> paid = new LinkedHashMap<>();
        paid.put(player.m_20148_(), player);
        for (ServerPlayer member : Parties.membersNear(player, spawnedAt, PathCraftConfig.PARTY_XP_RANGE.get())) {
            paid.putIfAbsent(member.m_20148_(), member);
        }
        for (ServerPlayer who : paid.values()) {
            CharacterSheet sheet = CharacterEvents.of(who).sheet();
            if (sheet == null) continue;
            // Scaled per player by their own sheet level. For example, killXp of 40 with a kill
            // count of 5 gives 200 before the role bonus.
            long xp = Experience.killXp(cr, sheet.level(), PathCraftConfig.KILL_XP_DIVISOR.get())
                    * PathCraftConfig.SPAWNER_XP_KILLS.get();
            xp = PartyRules.withRoleBonus(xp, XpEvents.roleBonus(who, spawnedAt));
            // A payout of zero or less adds nothing and sends no message.
            if (xp > 0) {
                CharacterProgress.addXp(who, xp);
                who.m_5661_(Component.m_237110_("pathcraft.spawner.xp", new Object[]{xp}), true);
            }
        }
    }

    /** The species this spawner pours out, read from the spawner's own {@code SpawnData}. */
    static Optional<EntityType<?>> spawnedType(SpawnerBlockEntity spawner) {
        String id = spawner.m_187482_().m_128469_("SpawnData")
                .m_128469_("entity").m_128461_("id");
        // An id that does not parse gives a null key and an empty result, as does a key missing
        // from the entity registry.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? Optional.empty()
                : ForgeRegistries.ENTITY_TYPES.containsKey(key)
                        ? Optional.of(ForgeRegistries.ENTITY_TYPES.getValue(key)) : Optional.empty();
    }

    private SpawnerXp() {}
}
