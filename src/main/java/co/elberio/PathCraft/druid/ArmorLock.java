package co.elberio.PathCraft.druid;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.data.PathCraftData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Metal armor ban: any bound class whose level 1 carries {@code pathcraft:metal_armor_ban}
 * is locked while the player wears armor tagged {@code pathcraft:metal_armor}. A new lock
 * ends a wild shape, and each lock lasts 24000 ticks, renewed while the metal stays on.
 *
 * Per bound class, so the other classes of the character are untouched.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class ArmorLock {

    public static final TagKey<Item> METAL =
            TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("pathcraft", "metal_armor"));

    public static final long TICKS = 24000;

    /**
     * Only armor-type slots count, so a tagged item in a hand never triggers the ban. Empty stacks
     * are skipped before the tag test.
     */
    public static boolean wearsMetal(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
            ItemStack stack = player.m_6844_(slot);
            if (!stack.m_41619_() && stack.m_204117_(METAL)) return true;
        }
        return false;
    }

    /** The bound classes the rule applies to. */
    public static List<String> bound(Player player) {
        var sheet = CharacterEvents.of(player).sheet();
        List<String> classes = new ArrayList<>();
        if (sheet == null) return classes;
        for (var level : sheet.levels()) {
            var clazz = PathCraftData.characters().clazz(level.classId()).orElse(null);
            // A class is listed once even when it has many levels. Class ids with no loaded
            // definition are skipped.
            if (clazz == null || classes.contains(clazz.id())) continue;
            if (clazz.featuresAt(1).stream().anyMatch(f -> f.is("pathcraft:metal_armor_ban")))
                classes.add(clazz.id());
        }
        return classes;
    }

    public static boolean locked(Player player, String classId) {
        long until = CharacterEvents.of(player).lockedUntil(classId);
        // The lock is strict: it is running only while the stored end tick is after the current
        // game time, so at exactly that tick it has already ended.
        return until > player.m_9236_().m_46467_();
    }

    /** Classes whose lock is still running. */
    public static List<String> lockedClasses(Player player) {
        long now = player.m_9236_().m_46467_();
        return CharacterEvents.of(player).locks().entrySet().stream()
                .filter(e -> e.getValue() > now).map(Map.Entry::getKey).toList();
    }

    /** Renews a full lock on every bound class while the metal stays on. */
    public static void tick(ServerPlayer player) {
        if (!wearsMetal(player)) return;
        // The lock always runs from now. For example, at game time 1000 it runs until 25000, so it
        // outlasts the armor by up to 24000 ticks.
        long until = player.m_9236_().m_46467_() + TICKS;
        for (String classId : bound(player)) {
            // This must be read before lock() is called. Otherwise a first lock would look already
            // running, and the wild shape would never end.
            boolean wasLocked = locked(player, classId);
            CharacterEvents.of(player).lock(classId, until);
            // Renewing a running lock is silent. Only a fresh lock ends the shape, mirrors the
            // state and shows the message.
            if (wasLocked) continue;
            // A new lock ends the wild shape.
            WildShape.end(player);
            CharacterEvents.mirror(player);
            player.m_5661_(Component.m_237115_("pathcraft.armor_lock.locked"), true);
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // This runs once every 20 ticks, so locks are renewed about once a second.
        if (player.f_19797_ % 20 != 0) return;
        tick(player);
    }

    private ArmorLock() {}
}
