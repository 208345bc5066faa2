package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents an angle in degrees.
 *
 */
@PublicAPI
public class Angle {
	/**
	 * Tolerance used by equals: angles less than 1e-8 degrees apart compare equal.
	 */
	private static final double DB_FIELD_RESOLUTION = 1e-8;

	/**
	 * Wraps any exception from Double.parseDouble, including one for null, blank or non-numeric
	 * text, into a ParseException.
	 */
	private static class InDegreesParser implements IParser<Angle> {

		@Override
		public Angle parse(String text) throws IParser.ParseException {
			try {
				return inDegrees(Double.parseDouble(text));
			} catch (Exception ex) {
				throw new IParser.ParseException("Wrong angle format", ex);
			}
		}
	}

	private final double degrees;

	private Angle(double degrees) {
		this.degrees = degrees;
	}

	/**
	 * @return the angle in degrees
	 */
	@PublicAPI
	public double inDegrees() {
		return degrees;
	}

	private int getDegrees() {
		// The cast truncates toward zero, so -4.875 gives -4 and the minutes and seconds keep the
		// sign of the angle.
		return (int) this.degrees;
	}

	Angle getAbsolute() {
		return new Angle(Math.abs(this.degrees));
	}

	private int getMinutes() {
		// For example, 4.875 degrees leaves 0.875 * 60 = 52.5, which truncates to 52 minutes.
		double minutes = (this.inDegrees() - this.getDegrees()) * 60;
		return (int) minutes;
	}

	private int getSeconds() {
		// The remainder after whole minutes, rounded to the nearest second: 4.875 - 4 - 52/60 =
		// 0.008333, times 3600 gives 30.
		double seconds = (this.inDegrees() - this.getDegrees() - (this.getMinutes() / 60d)) * 3600;
		return (int) Math.round(seconds);
	}

	/**
	 * @return the angle in radians
	 */
	@PublicAPI
	public double inRadians() {
		return Math.toRadians(this.degrees);
	}

	/**
	 * @param degrees
	 * @return an {@link Angle} in degrees
	 */
	@PublicAPI
	public static Angle inDegrees(double degrees) {
		return new Angle(degrees);
	}

	/**
	 * @param degrees
	 * @param minutes
	 * @param seconds
	 * @return an {@link Angle} in sexagesimal format
	 */
	@PublicAPI
	public static Angle inDegreesMinutesSeconds(int degrees, int minutes, int seconds) {
		// Minutes and seconds must lie in 0..59. Only degrees carries the sign.
		API.checkParameterRange(minutes, "minutes", 0, 59);
		API.checkParameterRange(seconds, "seconds", 0, 59);

		double angle = degrees;
		// For a negative angle the fractions are subtracted, so (-4, 52, 30) gives -4.875 rather
		// than -3.125.
		if (angle < 0) {
			angle = angle - ((double) minutes / 60) - ((double) seconds / 3600);
		} else {
			angle = angle + ((double) minutes / 60) + ((double) seconds / 3600);
		}
		return new Angle(angle);
	}

	/**
	 * @param radians
	 * @return an {@link Angle} in radians
	 */
	@PublicAPI
	public static Angle inRadians(double radians) {
		return new Angle(Math.toDegrees(radians));
	}

	@Override
	public String toString() {
		// Prints the raw double value, for example "4.875°".
		return this.degrees + "°";
	}

	/**
	 * A format =<br>
	 * In the degrees, minutes, and seconds notation, the total angle is expressed
	 * in degrees, arcminutes ( 1/60 degree), and arcseconds ( 1/3600 degree). One
	 * degree is divided into 60 arcminutes and one arcminute is divided into 60
	 * arcseconds. Therefore 1 degree is divided into 3600 arcseconds. The angle is
	 * written as:
	 * <ul>
	 * <li>d° (number of degrees) followed by the degree symbol (°)
	 * <li>the number of arcminutes , a prime symbol (') after each arcminute
	 * <li>the number of arcseconds, a double prime symbol (") after each arcsecond.
	 * </ul>
	 *
	 * Example: If a location is at 4 degrees, 52 arcminutes, and 30 arcseconds of
	 * latitude, the formatted angle would be:
	 *
	 * 4° 52' 30"
	 *
	 * If the angle was "4 degrees, 52 arcminutes, and 0 arcseconds", only the
	 * degrees and arcminutes would be written, but the degree, arcminute and
	 * arcsecond symbols would remain: 4° 52'
	 *
	 * @return the angle in sexagesimal degrees, minutes and seconds
	 */
	@PublicAPI
	public String formatSexagesimal() {
		StringBuilder builder = new StringBuilder();

		// degree
		int intDegrees = getDegrees();

		// minute
		int minutes = getMinutes();
		// Minutes and seconds are negative for a negative angle. Taking abs leaves the sign on the
		// degrees only: -4.875 formats as "-4° 52' 30"".
		minutes = Math.abs(minutes);
		int seconds = getSeconds();
		seconds = Math.abs(seconds);
		// Seconds rounded up to a full minute carry into minutes and degrees.
		if (seconds == 60) {
			seconds = 0;
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			intDegrees += this.degrees < 0 ? -1 : 1;
		}
		// Between -1 and 0 the degrees are 0 and carry no sign, so it is written here.
		if (this.degrees < 0 && intDegrees == 0 && (minutes > 0 || seconds > 0)) {
			builder.append('-');
		}
		builder.append(intDegrees);
		builder.append('\u00B0');
		// Minutes are written whenever seconds are present, even when zero, for example "4° 0'
		// 15"".
		if (minutes > 0 || seconds > 0) {
			builder.append(' ');
			builder.append(minutes);
			builder.append('\'');
		}

		// second
		if (seconds > 0) {
			builder.append(' ');
			builder.append(seconds);
			builder.append('"');
		}

		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != Angle.class) {
			return false;
		}
		Angle other = (Angle) obj;
		if (Math.abs(this.degrees - other.degrees) < DB_FIELD_RESOLUTION) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Constant, because equals compares with a tolerance.
		return new HashCodeBuilder().toHashCode();
	}

	/**
	 * @return builder of any format parser for an {@link Angle}
	 */
	public static Parsers parsers() {
		return new Parsers();
	}

	/**
	 * Allows creation of an {@link IParser}
	 */
	public static final class Parsers {
		/**
		 * @return parse an angle from degrees
		 */
		public IParser<Angle> inDegrees() {
			return new InDegreesParser();
		}
	}
}
