/*
 * Read access to the loaded character content, looked up by id or listed by kind. By-id methods
 * return an Optional, and plural methods return every entry of one kind. Of backs them with nine
 * maps keyed by id. Its shorter constructors chain down to the full one, filling the trailing maps
 * with empty ones. The compact constructor copies every map, so the catalog does not change after
 * it is built.
 */
package co.elberio.PathCraft.model;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/** Read access to the loaded character content: races, classes, feats, skills, spells, talents, deities, domains and schools. */
public interface CharacterData {

    Optional<RaceDef> race(String id);

    Optional<ClassDef> clazz(String id);

    Optional<FeatDef> feat(String id);

    Optional<SkillDef> skill(String id);

    Collection<RaceDef> races();

    Collection<ClassDef> classes();

    Collection<FeatDef> feats();

    Collection<SkillDef> skills();

    Optional<SpellDef> spell(String id);

    /**
     * In Of, iteration order follows Map.copyOf, which promises none, so callers that need a
     * stable order sort the result, as MagicLoot does by id.
     */
    Collection<SpellDef> spells();

    Optional<TalentDef> talent(String id);

    Collection<TalentDef> talents();

    Optional<DeityDef> deity(String id);

    Collection<DeityDef> deities();

    Optional<DomainDef> domain(String id);

    Collection<DomainDef> domains();

    Optional<SchoolDef> school(String id);

    Collection<SchoolDef> schools();

    /** A plain in-memory catalog. The shorter constructors default the trailing maps to empty. */
    record Of(Map<String, RaceDef> raceMap, Map<String, ClassDef> classMap, Map<String, FeatDef> featMap,
              Map<String, SkillDef> skillMap, Map<String, SpellDef> spellMap,
              Map<String, TalentDef> talentMap, Map<String, DeityDef> deityMap, Map<String, DomainDef> domainMap,
              Map<String, SchoolDef> schoolMap) implements CharacterData {

        /** Convenience for catalogs that ship no schools. */
        public Of(Map<String, RaceDef> raceMap, Map<String, ClassDef> classMap, Map<String, FeatDef> featMap,
                  Map<String, SkillDef> skillMap, Map<String, SpellDef> spellMap, Map<String, TalentDef> talentMap,
                  Map<String, DeityDef> deityMap, Map<String, DomainDef> domainMap) {
            // Schools default to empty.
            this(raceMap, classMap, featMap, skillMap, spellMap, talentMap, deityMap, domainMap, Map.of());
        }

        /** Convenience for catalogs that ship no deities, domains or schools. */
        public Of(Map<String, RaceDef> raceMap, Map<String, ClassDef> classMap, Map<String, FeatDef> featMap,
                  Map<String, SkillDef> skillMap, Map<String, SpellDef> spellMap, Map<String, TalentDef> talentMap) {
            // Deities, domains and schools all default to empty.
            this(raceMap, classMap, featMap, skillMap, spellMap, talentMap, Map.of(), Map.of(), Map.of());
        }

        /** Convenience for catalogs that ship no talents. */
        public Of(Map<String, RaceDef> raceMap, Map<String, ClassDef> classMap, Map<String, FeatDef> featMap,
                  Map<String, SkillDef> skillMap, Map<String, SpellDef> spellMap) {
            // Goes through the six-map constructor, so talents and every later map default to
            // empty.
            this(raceMap, classMap, featMap, skillMap, spellMap, Map.of());
        }

        /** Convenience for catalogs that ship no spells. */
        public Of(Map<String, RaceDef> raceMap, Map<String, ClassDef> classMap, Map<String, FeatDef> featMap, Map<String, SkillDef> skillMap) {
            // Chains through the five-map constructor, which leaves spells and all later maps
            // empty.
            this(raceMap, classMap, featMap, skillMap, Map.of());
        }

        /**
         * Map.copyOf detaches the catalog from the caller's maps, so later changes to those maps
         * do not show here. It throws on a null map, key or value.
         */
        public Of {
            raceMap = Map.copyOf(raceMap);
            classMap = Map.copyOf(classMap);
            featMap = Map.copyOf(featMap);
            skillMap = Map.copyOf(skillMap);
            spellMap = Map.copyOf(spellMap);
            talentMap = Map.copyOf(talentMap);
            deityMap = Map.copyOf(deityMap);
            domainMap = Map.copyOf(domainMap);
            schoolMap = Map.copyOf(schoolMap);
        }

        @Override
        public Optional<RaceDef> race(String id) {
            // A plain key lookup with no case folding; a miss becomes an empty Optional instead of
            // null.
            return Optional.ofNullable(raceMap.get(id));
        }

        @Override
        public Optional<ClassDef> clazz(String id) {
            return Optional.ofNullable(classMap.get(id));
        }

        @Override
        public Optional<FeatDef> feat(String id) {
            return Optional.ofNullable(featMap.get(id));
        }

        @Override
        public Optional<SkillDef> skill(String id) {
            return Optional.ofNullable(skillMap.get(id));
        }

        @Override
        public Collection<RaceDef> races() {
            // Returns the values view of the copied map, which cannot be modified.
            return raceMap.values();
        }

        @Override
        public Collection<ClassDef> classes() {
            return classMap.values();
        }

        @Override
        public Collection<FeatDef> feats() {
            return featMap.values();
        }

        @Override
        public Collection<SkillDef> skills() {
            return skillMap.values();
        }

        @Override
        public Optional<SpellDef> spell(String id) {
            return Optional.ofNullable(spellMap.get(id));
        }

        @Override
        public Collection<SpellDef> spells() {
            return spellMap.values();
        }

        @Override
        public Optional<TalentDef> talent(String id) {
            return Optional.ofNullable(talentMap.get(id));
        }

        @Override
        public Collection<TalentDef> talents() {
            return talentMap.values();
        }

        @Override
        public Optional<DeityDef> deity(String id) {
            return Optional.ofNullable(deityMap.get(id));
        }

        @Override
        public Collection<DeityDef> deities() {
            return deityMap.values();
        }

        @Override
        public Optional<DomainDef> domain(String id) {
            return Optional.ofNullable(domainMap.get(id));
        }

        @Override
        public Collection<DomainDef> domains() {
            return domainMap.values();
        }

        @Override
        public Optional<SchoolDef> school(String id) {
            return Optional.ofNullable(schoolMap.get(id));
        }

        @Override
        public Collection<SchoolDef> schools() {
            // Empty when the catalog was built through a constructor that ships no schools.
            return schoolMap.values();
        }
    }
}
