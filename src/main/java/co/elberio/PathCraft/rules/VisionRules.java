package co.elberio.PathCraft.rules;

public final class VisionRules {

    public static final int ON = 7;

    public static final int OFF = 9;

    private VisionRules() {}

    /** With darkvision, light below {@value #OFF} counts; without, light up to {@value #ON}. */
    public static boolean wants(int light, boolean darkvision) {
        // With ON 7 and OFF 9, darkvision accepts light 0 to 8 and normal sight 0 to 7.
        return darkvision ? light < OFF : light <= ON;
    }
}
