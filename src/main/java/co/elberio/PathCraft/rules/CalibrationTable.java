package co.elberio.PathCraft.rules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The calibration table: per-CR offsets, interpolated between points.
 * Queries clamp at the ends and return a {@link MobStats.Calibration}.
 */
public final class CalibrationTable {
    /** One point: the offsets at this CR. */
    public record Point(double cr, double acOffset, double attackOffset) {
    }

    /** No points: every query returns {@link MobStats.Calibration#NONE}. */
    public static final CalibrationTable ZERO = new CalibrationTable(List.of());

    private final List<Point> points;

    public CalibrationTable(List<Point> points) {
        var sorted = new ArrayList<>(points);
        // Sorted by CR so that at() can walk the points in order.
        sorted.sort(Comparator.comparingDouble(Point::cr));
        // the curve is a function of CR: two points at one CR would make
        // the interpolation degenerate
        for (int i = 1; i < sorted.size(); ++i) {
            // Only exactly equal CRs are rejected; CRs a hair apart pass.
            if (sorted.get(i).cr() == sorted.get(i - 1).cr()) {
                throw new IllegalArgumentException(
                        "Calibration table has two points at CR " + sorted.get(i).cr());
            }
        }
        // The copy is unmodifiable, and later changes to the caller's list do not reach it.
        this.points = List.copyOf(sorted);
    }

    public List<Point> points() {
        return points;
    }

    /**
     * Offsets for a CR: linear between the two bracketing points, the end
     * points' values outside the table (the first for NaN), NONE when empty.
     */
    public MobStats.Calibration at(double cr) {
        if (points.isEmpty()) {
            return MobStats.Calibration.NONE;
        }
        var first = points.get(0);
        var last = points.get(points.size() - 1);
        // NaN fails every comparison, so it is caught explicitly and given the first point.
        if (Double.isNaN(cr) || cr <= first.cr()) {
            return new MobStats.Calibration(first.acOffset(), first.attackOffset());
        }
        if (cr >= last.cr()) {
            return new MobStats.Calibration(last.acOffset(), last.attackOffset());
        }
        for (int i = 1; i < points.size(); ++i) {
            var hi = points.get(i);
            if (cr <= hi.cr()) {
                var lo = points.get(i - 1);
                // Points at CR 1 (AC offset 0) and CR 3 (AC offset 2) give CR 2 t = 0.5, so the AC
                // offset is 1.
                double t = (cr - lo.cr())/(hi.cr() - lo.cr());
                return new MobStats.Calibration(
                        lo.acOffset() + t*(hi.acOffset() - lo.acOffset()),
                        lo.attackOffset() + t*(hi.attackOffset() - lo.attackOffset()));
            }
        }
        return new MobStats.Calibration(last.acOffset(), last.attackOffset());
    }
}
