/*
 * Holds one deity's content as an immutable record. The compact constructor copies every list and
 * the violations map. The seven-argument constructor supplies an empty violations map, so callers
 * with no violations never have to build one.
 */
package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Map;

/**
 * A deity. The id is the registry key, as with every other definition.
 */
public record DeityDef(String id,
                       List<String> portfolio,
                       List<String> domains,
                       String favoredWeaponGroup,
                       String favoredWeaponDisplay,
                       List<String> tenets,
                       List<String> anathema,
                       Map<String, FeatureSpec> violations) {

    /** A deity with no violations. */
    public DeityDef(String id, List<String> portfolio, List<String> domains, String favoredWeaponGroup,
                    String favoredWeaponDisplay, List<String> tenets, List<String> anathema) {
        this(id, portfolio, domains, favoredWeaponGroup, favoredWeaponDisplay, tenets, anathema, Map.of());
    }

    public DeityDef {
        // List.copyOf and Map.copyOf reject null collections and null elements, so a null list or
        // null entry makes construction fail here.
        portfolio = List.copyOf(portfolio);
        domains = List.copyOf(domains);
        tenets = List.copyOf(tenets);
        anathema = List.copyOf(anathema);
        violations = Map.copyOf(violations);
    }
}
