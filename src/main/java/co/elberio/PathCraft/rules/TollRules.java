package co.elberio.PathCraft.rules;

import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Toll stacks as features: each stack lowers attack, saves and skills by 1,
 *  and health by {@link #HEALTH_PER_STACK}, the health loss counting at most
 *  {@link #MAX_STACKS} stacks. */
public final class TollRules {

    public static final int MAX_STACKS = 3;
    public static final double HEALTH_PER_STACK = 0.1;

    /** The features for {@code stacks} toll stacks; none below one stack. */
    public static List<FeatureSpec> features(int stacks) {
        List<FeatureSpec> list = new ArrayList<>();
        // Below one stack the list is returned empty.
        if (stacks < 1) return list;
        // Attack, save and skill penalties scale with every stack; only the health loss is capped.
        list.add(feature("pathcraft:attack_bonus", -stacks, null));
        list.add(feature("pathcraft:save_bonus", -stacks, "all"));
        list.add(feature("pathcraft:all_skills_bonus", -stacks, null));
        JsonObject health = new JsonObject();
        health.addProperty("type", "pathcraft:health_percent");
        // 5 stacks count as 3, giving about −0.3. Unlike the bonuses, this feature sets no
        // bonus_type.
        health.addProperty("value", -HEALTH_PER_STACK * Math.min(MAX_STACKS, stacks));
        list.add(new FeatureSpec("pathcraft:health_percent", health));
        return list;
    }

    /** An untyped bonus feature, optionally limited to a save. */
    private static FeatureSpec feature(String type, double value, String save) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("value", value);
        o.addProperty("bonus_type", "untyped");
        // A null save leaves the key out.
        if (save != null) o.addProperty("save", save);
        return new FeatureSpec(type, o);
    }

    private TollRules() {}
}
