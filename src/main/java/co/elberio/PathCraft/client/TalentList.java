package co.elberio.PathCraft.client;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.TalentChoices;
import co.elberio.PathCraft.model.TalentDef;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * The talent list: talents grouped under their family, whose options show in a nested sub-list
 * the player opens. Which family is open is browse state owned here, separate from which
 * talents are chosen.
 */
final class TalentList {

    /** The family whose options are showing; null when none is open. */
    private String open;

    /** The chosen talents — one line per, checked, clicking removes. */
    void chosen(LineList page, String indent, List<String> chosen, Consumer<String> remove) {
        for (String id : chosen) {
            page.choice(Component.m_237113_(indent + "[x] ").m_7220_(name(id)), true,
                    () -> remove.accept(id), () -> remove.accept(id))
                    .detail(Info.talent(id));
        }
    }

    /** The available talents: standalone talents as lines, family options as an expandable group. */
    void available(LineList page, String indent, List<String> available, Consumer<String> add) {
        List<TalentChoices.Group> groups = TalentChoices.grouped(available, TalentList::family);
        // A family that is no longer offered, for example after its option was chosen, is closed.
        // Otherwise it would pop open again when it reappears.
        if (open != null && groups.stream().noneMatch(g -> g.family() && g.id().equals(open))) {
            open = null;
        }
        for (TalentChoices.Group group : groups) {
            if (!group.family()) {
                // A standalone group is read by its first option only.
                String id = group.options().get(0);
                page.choice(Component.m_237113_(indent + "[ ] ").m_7220_(name(id)),
                        false, () -> add.accept(id), null).detail(Info.talent(id));
                continue;
            }
            boolean isOpen = group.id().equals(open);
            page.choice(Component.m_237110_(isOpen
                            ? "pathcraft.screen.feat_options_open" : "pathcraft.screen.feat_options",
                            indent + (isOpen ? "[-] " : "[+] ") + Names.plain(group.id()), group.options().size()),
                    isOpen, () -> open = isOpen ? null : group.id(), () -> open = null)
                    .detail(Info.talent(group.id()));
            // Only the open family lists its options, so at most one family is expanded at a time.
            if (isOpen) {
                for (String id : group.options()) {
                    page.choice(Component.m_237113_(indent + "      " + option(id)),
                            false, () -> {
                                add.accept(id);
                                // Picking an option also collapses the family, so the next build
                                // shows it closed.
                                open = null;
                            }, null).detail(Info.talent(id));
                }
            }
        }
    }

    /** Opens the given family's options; null closes any open family. */
    void open(String family) {
        open = family;
    }

    static Component name(String id) {
        String family = family(id);
        // An empty family covers both standalone talents and ids with no known talent; both show
        // by their own name.
        return family.isEmpty() ? Names.of("talent", id)
                : Component.m_237119_().m_7220_(Names.of("talent", family))
                        .m_130946_(" (" + option(id) + ")");
    }

    private static String family(String id) {
        return PathCraftData.characters().talent(id).map(TalentDef::family).orElse("");
    }

    /** Which option of a family a talent is — the differing part of the name. */
    private static String option(String id) {
        TalentDef talent = PathCraftData.characters().talent(id).orElse(null);
        if (talent != null) {
            // The first feature that names a spell labels the option by that spell, ahead of any
            // name-based label.
            for (FeatureSpec feature : talent.features()) {
                Optional<String> spell = feature.string("spell");
                if (spell.isPresent()) {
                    return Names.spell(spell.get());
                }
            }
        }
        // An unknown talent, or one with no family, is labelled by its whole id.
        return Names.plain(talent == null || talent.family().isEmpty()
                ? id : TalentChoices.option(id, talent.family()));
    }
}
