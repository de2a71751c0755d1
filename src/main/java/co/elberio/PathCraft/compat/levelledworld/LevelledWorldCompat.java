package co.elberio.PathCraft.compat.levelledworld;

import co.elberio.PathCraft.PathCraft;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;

/**
 * How PathCraft is linked to LevelledWorld.
 *
 * <ol>
 *   <li>every cross-mod touch point is IMC and shared names, never another mod's
 *       classes;
 *   <li>every IMC reading is wrapped, a wrong type is one log line rather than a
 *       crash;
 *   <li>a contract version this build does not speak is logged and the
 *       integration switches off as a whole;
 *   <li>{@link #linked()} being false leaves the fallbacks in use.
 * </ol>
 */
public final class LevelledWorldCompat
{
    /**
     * What LevelledWorld answered.
     *
     * <p>{@code major} is read off its {@code contract_version} message, and is
     * {@link Contract#MAJOR} when no such message came. The callables are null when
     * they were not sent.
     */
    public record Link(
        int major,
        ToIntBiFunction<ServerLevel, BlockPos> area,
        BiFunction<ServerLevel, BlockPos, Map<String, Integer>> breakdown)
    {
        /** Whether this build speaks the contract version it read. */
        public boolean supported()
        {
            // Exact equality: a higher or a lower major both count as unsupported.
            return this.major == Contract.MAJOR;
        }

        /** Linked to nothing. The answer before init, and what an unsupported major
         *  collapses to. */
        public static final Link NONE = new Link(Contract.MAJOR, null, null);
    }

    /** The current link; always replaced as a whole. */
    private static volatile Link link = Link.NONE;

    /**
     * Must be given the mod event bus, because the IMC enqueue and process events are posted
     * there.
     */
    public static void init(final IEventBus modBus)
    {
        modBus.addListener(LevelledWorldCompat::enqueue);
        modBus.addListener(LevelledWorldCompat::process);
    }

    private static void enqueue(final InterModEnqueueEvent event)
    {
        InterModComms.sendTo("pathcraft", Contract.LEVELLEDWORLD_MOD_ID,
            Contract.IMC_CONTRACT_VERSION, () -> Contract.MAJOR);
        InterModComms.sendTo("pathcraft", Contract.LEVELLEDWORLD_MOD_ID,
            Contract.IMC_COMBAT_MATH_PROVIDER, () -> Contract.COMBAT_MATH_PROVIDER);
    }

    private static void process(final InterModProcessEvent event)
    {
        // The stream can be consumed only once, so it is collected into a list before reading.
        final Link read = read(event.getIMCStream().toList());
        link = read;

        if (!read.supported())
        {
            // A version this build does not speak: the whole integration is off.
            PathCraft.LOGGER.warn(
                "LevelledWorld speaks contract {}, PathCraft speaks {}; the integration is off",
                read.major(), Contract.MAJOR);
            link = Link.NONE;
        }
        else if (read.area() != null)
            PathCraft.LOGGER.info("LevelledWorld is linked: the area level is known");
    }

    /**
     * Reads the IMC messages LevelledWorld sent into a {@link Link}. Messages from
     * other senders, unknown ids and payloads of the wrong type are logged and
     * skipped.
     */
    public static Link read(final List<InterModComms.IMCMessage> messages)
    {
        // Starts at this build's own major, so a LevelledWorld that sends no version message
        // counts as supported.
        int major = Contract.MAJOR;
        ToIntBiFunction<ServerLevel, BlockPos> area = null;
        BiFunction<ServerLevel, BlockPos, Map<String, Integer>> breakdown = null;

        // Messages are applied in order, so a later message with the same id overwrites an earlier
        // one.
        for (final InterModComms.IMCMessage message : messages)
        {
            // Only what LevelledWorld sent is read.
            if (!Contract.LEVELLEDWORLD_MOD_ID.equals(message.senderModId()))
            {
                PathCraft.LOGGER.debug("Ignoring IMC '{}' from {}", message.method(),
                    message.senderModId());
                continue;
            }

            try
            {
                // The supplier runs inside the try, so a cast or null failure thrown while it
                // builds the payload is logged too.
                final Object body = message.messageSupplier().get();

                switch (message.method())
                {
                    // A null body fails unboxing, and a non-Integer body fails the cast. Both end
                    // in the catch below.
                    case Contract.IMC_CONTRACT_VERSION -> major = (Integer) body;
                    case Contract.IMC_AREA_LEVEL ->
                    {
                        // Checked before the cast, so a wrong type is one log line.
                        if (!(body instanceof ToIntBiFunction<?, ?> fn))
                            throw new ClassCastException("not a ToIntBiFunction");
                        // Only the raw interface is checked here. A callable with other type
                        // arguments passes and fails later, on first use in areaLevelOr, which is
                        // why that method catches ClassCastException.
                        area = (ToIntBiFunction<ServerLevel, BlockPos>) fn;
                    }
                    case Contract.IMC_AREA_BREAKDOWN ->
                    {
                        if (!(body instanceof BiFunction<?, ?, ?> fn))
                            throw new ClassCastException("not a BiFunction");
                        // As with area, the type arguments are unchecked; a mismatch surfaces in
                        // breakdownAt.
                        breakdown = (BiFunction<ServerLevel, BlockPos, Map<String, Integer>>) fn;
                    }
                    default -> PathCraft.LOGGER.debug("Ignoring IMC '{}' from levelledworld",
                        message.method());
                }
            }
            catch (final ClassCastException | NullPointerException e)
            {
                PathCraft.LOGGER.warn("IMC '{}' from levelledworld has the wrong type; "
                    + "ignoring it", message.method(), e);
            }
        }

        // Callables that were not sent stay null. An unsupported major is kept here and turned
        // into NONE by process.
        return new Link(major, area, breakdown);
    }

    /** Whether there is an area level to ask about. */
    public static boolean linked()
    {
        // Only the area callable counts. A breakdown sent without an area does not link.
        return link.area() != null;
    }

    /**
     * The area level at {@code origin}, or {@code fallback} when LevelledWorld is not
     * linked or answers with a level below one.
     */
    public static int areaLevelOr(final ServerLevel level, final BlockPos origin,
        final int fallback)
    {
        // Read the volatile field once, so the null check and the call use the same callable.
        final ToIntBiFunction<ServerLevel, BlockPos> function = link.area();
        if (function == null)
            return fallback;

        try
        {
            // Only ClassCastException is caught. Any other exception thrown by the callable
            // reaches the caller.
            final int answer = function.applyAsInt(level, origin);
            // Zero and negative answers mean no level: an answer of 0 gives the fallback, an
            // answer of 7 gives 7.
            return answer > 0 ? answer : fallback;
        }
        catch (final ClassCastException e)
        {
            // Drop the callable from the published link so the cast is not retried.
            link = new Link(link.major(), null, link.breakdown());
            PathCraft.LOGGER.warn("LevelledWorld's area_level has the wrong signature; "
                + "using the fallback", e);
            return fallback;
        }
    }

    /** LevelledWorld's breakdown of the area level at {@code origin}; empty when it
     *  did not answer. */
    public static Map<String, Integer> breakdownAt(final ServerLevel level, final BlockPos origin)
    {
        final BiFunction<ServerLevel, BlockPos, Map<String, Integer>> function = link.breakdown();
        if (function == null)
            return Map.of();

        try
        {
            final Map<String, Integer> answer = function.apply(level, origin);
            // A null answer becomes an empty map. A non-null map is returned as given.
            return answer == null ? Map.of() : answer;
        }
        catch (final ClassCastException e)
        {
            // Keep area; drop breakdown from the published link.
            link = new Link(link.major(), link.area(), null);
            PathCraft.LOGGER.warn("LevelledWorld's area_breakdown has the wrong signature; "
                + "ignoring it", e);
            return Map.of();
        }
    }

    private LevelledWorldCompat() {}
}
