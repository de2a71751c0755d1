/*
 * Parses mob stats JSON through MobStatsEntry.CODEC with JsonOps to pin how its optional fields
 * behave. A missing field takes its default: HIGH attack profile, no good saves, not passive. A
 * present field is read even when empty. A present field of the wrong type fails the whole entry,
 * with an error that names the field.
 */
package co.elberio.PathCraft.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import co.elberio.PathCraft.rules.MobStats;
import org.junit.jupiter.api.Test;

/** StrictCodecs through the mob stats entry: absent takes the fallback, present is read, present but bad fails. */
class StrictCodecsTest {

    /**
     * Returns the DataResult unopened so the test can look at either the value or the error.
     */
    private static DataResult<MobStatsEntry> read(String json) {
        return MobStatsEntry.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json));
    }

    @Test
    void absentFallsBackPresentIsReadInvalidFailsTheEntry() {
        MobStatsEntry bare = read("{\"entity\":\"minecraft:zombie\",\"cr\":1}").result().orElseThrow();
        assertEquals(MobStats.AttackProfile.HIGH, bare.attackProfile());
        assertEquals(Optional.empty(), bare.goodSaves());
        assertEquals(false, bare.passive());

        // attack_profile is written as Low and read as LOW, so the enum match ignores case.
        MobStatsEntry full = read("{\"entity\":\"minecraft:zombie\",\"cr\":1,\"attack_profile\":\"Low\","
                + "\"good_saves\":[],\"passive\":true}").result().orElseThrow();
        assertEquals(MobStats.AttackProfile.LOW, full.attackProfile());
        assertEquals(Optional.of(java.util.Set.of()), full.goodSaves(), "a present empty list is kept, not defaulted");
        assertTrue(full.passive());

        // passive is given as a string where a boolean belongs.
        DataResult<MobStatsEntry> bad = read("{\"entity\":\"minecraft:zombie\",\"cr\":1,\"passive\":\"yes\"}");
        assertTrue(bad.result().isEmpty(), "a present but invalid field must fail, not fall back");
        assertTrue(bad.error().orElseThrow().message().contains("passive"), bad.error().orElseThrow().message());
    }
}
