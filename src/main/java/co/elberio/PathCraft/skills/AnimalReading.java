/*
 * Builds the text shown when a player reads an animal. lines() adds a breeding line when the
 * character has the crop-breeding-insight feature. It adds a speech line from says() when the
 * character has speak-with-animals.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;

/**
 * What reading an animal shows: its breeding condition, and a
 * sentence it "says".
 */
public final class AnimalReading {

    private AnimalReading() {
    }

    public static List<String> lines(ServerPlayer player, LivingEntity creature) {
        List<String> lines = new ArrayList<>();
        // Anything that is not an Animal gets an empty list, as does an animal read without either
        // feature.
        if (!(creature instanceof Animal animal)) {
            return lines;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        if (c.featuresOfType("pathcraft:crop_breeding_insight").findAny().isPresent()) {
            int age = animal.m_146764_();
            // A negative age is the time left as a young one and a positive age is the breeding
            // cooldown, both in ticks. Dividing by 20 and adding 1 rounds the seconds up, so an
            // age of -130 reads 7 seconds.
            String breeding = age < 0
                    ? "a young one, grown up in " + (-age / 20 + 1) + " seconds"
                    : age > 0
                    ? "will breed again in " + (age / 20 + 1) + " seconds"
                    : animal.m_27593_()
                    ? "in love, and will breed"
                    : "ready to breed (feed it what it likes)";
            lines.add("  Breeding: " + breeding + ".");
        }
        if (c.featuresOfType("pathcraft:speak_with_animals").findAny().isPresent()) {
            lines.add("  It says: \"" + says(player, animal) + "\"");
        }
        return lines;
    }

    /** The animal's mood as one sentence. */
    static String says(ServerPlayer player, Animal animal) {
        // The checks run in order and the first match wins, so a hurt tame animal reports its pain
        // rather than its owner.
        if (animal.m_21223_() < animal.m_21233_() * 0.5F) {
            return "I am hurt.";
        }
        if (animal instanceof TamableAnimal tamed && tamed.m_21824_()) {
            LivingEntity owner = tamed.m_269323_();
            return owner == player ? "I am yours."
                    : "I belong to " + (owner == null ? "someone far off"
                            : owner.m_5446_().getString()) + ".";
        }
        // Distrust lasts while fewer than 6000 ticks (five minutes at 20 ticks a second) separate
        // the animal's tick count from the recorded hurt time.
        if (animal.m_21188_() == player
                && animal.f_19797_ - animal.m_21213_() < 6000) {
            return "You hurt me. I do not trust you.";
        }
        if (animal.m_27593_()) {
            return "I am looking for company.";
        }
        if (animal.m_6162_()) {
            return "I am small, and the world is large.";
        }
        return "The grass is good here.";
    }
}
