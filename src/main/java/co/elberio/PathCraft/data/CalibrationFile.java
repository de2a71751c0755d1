/*
 * Decodes one calibration file into a parity level from 1 to 20 and a list of points, each with a
 * required cr and ac and attack offsets that default to 0.0. The points are handed to the
 * CalibrationTable constructor as a check, and this runs on both decode and encode, so a file the
 * table refuses fails as a codec error.
 */
package co.elberio.PathCraft.data;

import co.elberio.PathCraft.rules.CalibrationTable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** A calibration data file: the offsets for one parity level. */
public record CalibrationFile(int parityLevel, List<CalibrationTable.Point> points) {

    private static final Codec<CalibrationTable.Point> POINT = RecordCodecBuilder.create(i -> i.group(
            Codec.DOUBLE.fieldOf("cr").forGetter(CalibrationTable.Point::cr),
            StrictCodecs.optionalField(Codec.DOUBLE, "ac", 0.0).forGetter(CalibrationTable.Point::acOffset),
            StrictCodecs.optionalField(Codec.DOUBLE, "attack", 0.0)
                    .forGetter(CalibrationTable.Point::attackOffset)).apply(i, CalibrationTable.Point::new));

    public static final Codec<CalibrationFile> CODEC = RecordCodecBuilder.<CalibrationFile>create(i -> i.group(
            Codec.intRange(1, 20).fieldOf("parity_level").forGetter(CalibrationFile::parityLevel),
            POINT.listOf().fieldOf("points").forGetter(CalibrationFile::points)).apply(i, CalibrationFile::new))
            // rejects any points the calibration table does not accept
            .flatXmap(CalibrationFile::validate, CalibrationFile::validate);

    /**
     * Builds a table only to see whether its constructor throws. An IllegalArgumentException
     * becomes an error result carrying its message, and any other exception passes through
     * uncaught.
     */
    private static DataResult<CalibrationFile> validate(CalibrationFile file) {
        try {
            new CalibrationTable(file.points());
            return DataResult.success(file);
        } catch (IllegalArgumentException e) {
            return DataResult.error(e::getMessage);
        }
    }

    /**
     * Builds a fresh table from the points on every call.
     */
    public CalibrationTable table() {
        return new CalibrationTable(points);
    }
}
