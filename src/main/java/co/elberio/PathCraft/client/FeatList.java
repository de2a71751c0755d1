/*
 * Writes feat rows into a LineList. Chosen feats come first as ticked rows whose actions call
 * remove. The available picks are then grouped by feat id through FeatChoices. A group without
 * options becomes one row that adds its first pick. A group with options becomes a header that
 * expands to one row per option. The instance remembers the one expanded group in open between
 * builds, so it must be reused across rebuilds for the expansion to persist.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.FeatChoices;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Lists the chosen feats, then the available ones, each feat with options shown as one expandable row. */
final class FeatList
{
    /**
     * Feat id of the expanded group, or null when every group is collapsed; at most one group is
     * open at a time.
     */
    private String open;

    void build(LineList page, String pad, List<CharacterSheet.FeatPick> chosen,
               List<CharacterSheet.FeatPick> available, Consumer<CharacterSheet.FeatPick> add,
               Consumer<CharacterSheet.FeatPick> remove)
    {
        for (CharacterSheet.FeatPick pick : chosen)
        {
            // Both actions remove the pick, so either click on a chosen row unchecks it.
            page.choice(Component.m_237113_(pad + "[x] " + name(pick)), true, () -> remove.accept(pick),
                    () -> remove.accept(pick))
                .detail(Info.feat(pick.featId(), pick.selection()));
        }
        Map<String, List<CharacterSheet.FeatPick>> groups = FeatChoices.grouped(available);
        // If the open group is no longer available, for example after its feat was taken, the
        // expansion is dropped.
        if (this.open != null && !groups.containsKey(this.open))
        {
            this.open = null;
        }
        for (Map.Entry<String, List<CharacterSheet.FeatPick>> group : groups.entrySet())
        {
            String featId = group.getKey();
            List<CharacterSheet.FeatPick> entries = group.getValue();
            if (!FeatChoices.hasOptions(entries))
            {
                // A group without options is shown through its first entry, and that entry is what
                // gets added.
                CharacterSheet.FeatPick only = entries.get(0);
                page.choice(Component.m_237113_(pad + "[ ] " + name(only)), false,
                        () -> add.accept(only), null)
                    .detail(Info.feat(featId, null));
                continue;
            }
            boolean opened = featId.equals(this.open);
            // Example: an open group with three options shows pad + "[-] " + its name and the
            // count 3. The main action toggles the group open or closed, closing any other open
            // group, and the second action collapses it.
            page.choice(Component.m_237110_(
                opened ? "pathcraft.screen.feat_options_open" : "pathcraft.screen.feat_options",
                pad + (opened ? "[-] " : "[+] ") + Names.plain(featId), entries.size()), opened,
                () -> this.open = opened ? null : featId, () -> this.open = null)
                .detail(Info.feat(featId, null));
            if (opened)
            {
                for (CharacterSheet.FeatPick entry : entries)
                {
                    // Option rows sit six spaces deeper than pad; picking one adds it and
                    // collapses the group.
                    page.choice(Component.m_237113_(pad + "      " + Names.plain(entry.selection())),
                        false, () ->
                        {
                            add.accept(entry);
                            this.open = null;
                        }, null)
                        .detail(Info.feat(featId, entry.selection()));
                }
            }
        }
    }

    /**
     * Lets a caller expand a group ahead of the next build; an id with no matching group is
     * cleared there.
     */
    void open(String featId)
    {
        this.open = featId;
    }

    /**
     * Gives the plain feat name, followed by the plain selection in parentheses when the pick has
     * a selection.
     */
    static String name(CharacterSheet.FeatPick pick)
    {
        return Names.plain(pick.featId())
            + (pick.selection() == null ? "" : " (" + Names.plain(pick.selection()) + ")");
    }
}
