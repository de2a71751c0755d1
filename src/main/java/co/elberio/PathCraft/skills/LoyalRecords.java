/*
 * Persists loyal-animal state across server restarts: the pending returns and the game time of
 * each animal's last return. get loads the single named instance from the server's saved-data
 * storage, or creates an empty one. add, remove and revivedAt each mark it dirty so the change is
 * written. m_7176_ writes both collections as lists of compound entries, and load reads the same
 * keys back.
 */
package co.elberio.PathCraft.skills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data for loyal animals: the dead animals waiting to return to their owners, and
 * the game time each loyal animal last returned.
 */
public final class LoyalRecords extends SavedData {
  private static final String NAME = "pathcraft_loyal_animals";

  public record Pending(UUID owner, UUID loyal, CompoundTag animal, long due) {}

  private final List<Pending> pending = new ArrayList<>();
  /** game time of the last revival per loyal animal */
  private final Map<UUID, Long> revived = new HashMap<>();

  public static LoyalRecords get(MinecraftServer server) {
    return server.m_129783_().m_8895_()
        .m_164861_(LoyalRecords::load, LoyalRecords::new, NAME);
  }

  public void add(Pending record) {
    // Keeps at most one pending return per loyal id, so a later death replaces the earlier record
    // and its due time.
    pending.removeIf(p -> p.loyal().equals(record.loyal())); // a fresh death supersedes
    pending.add(record);
    m_77762_();
  }

  public List<Pending> waiting() {
    // Callers get a copy, so they can remove records while looping over the result without
    // disturbing the loop.
    return List.copyOf(pending);
  }

  public void remove(Pending record) {
    // Records compare by all four components, so only the exact stored record is removed, and the
    // data is marked dirty only when something was actually removed.
    if (pending.remove(record)) m_77762_();
  }

  /** Never revived: far enough back that subtracting it from a game time cannot overflow. */
  public long lastRevived(UUID loyal) {
    return revived.getOrDefault(loyal, Long.MIN_VALUE / 2);
  }

  public void revivedAt(UUID loyal, long gameTime) {
    revived.put(loyal, gameTime);
    m_77762_();
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    ListTag list = new ListTag();
    // Each pending return becomes one compound entry with the same four keys that load reads.
    for (Pending p : pending) {
      CompoundTag entry = new CompoundTag();
      entry.m_128362_("owner", p.owner());
      entry.m_128362_("loyal", p.loyal());
      entry.m_128365_("animal", p.animal());
      entry.m_128356_("due", p.due());
      list.add(entry);
    }
    tag.m_128365_("pending", list);
    ListTag times = new ListTag();
    // Revival times are stored as a list of id and time pairs rather than a map tag.
    revived.forEach((id, time) -> {
      CompoundTag entry = new CompoundTag();
      entry.m_128362_("loyal", id);
      entry.m_128356_("time", time);
      times.add(entry);
    });
    tag.m_128365_("revived", times);
    return tag;
  }

  public static LoyalRecords load(CompoundTag tag) {
    LoyalRecords records = new LoyalRecords();
    // 10: compound tag entries
    for (Tag t : tag.m_128437_("pending", 10)) {
      CompoundTag entry = (CompoundTag) t;
      records.pending.add(new Pending(entry.m_128342_("owner"), entry.m_128342_("loyal"),
          entry.m_128469_("animal"), entry.m_128454_("due")));
    }
    for (Tag t : tag.m_128437_("revived", 10)) {
      CompoundTag entry = (CompoundTag) t;
      records.revived.put(entry.m_128342_("loyal"), entry.m_128454_("time"));
    }
    return records;
  }
}
