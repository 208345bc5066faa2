package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

/**
 * Represents a latitude in an angle.
 *
 */
@PublicAPI
public class Latitude {
	/**
	 * Any Exception raised while parsing the angle or constructing the Latitude, including the
	 * range check, is rethrown as a ParseException.
	 */
	private static class InDegreesParser implements IParser<Latitude> {

		@Override
		public Latitude parse(String text) throws IParser.ParseException {
			try {
				Angle angle = Angle.parsers().inDegrees().parse(text);
				return new Latitude(angle);
			} catch (Exception ex) {
				throw new IParser.ParseException("Wrong latitude format", ex);
			}
		}
	}

	/**
	 * Enumeration of all latitude directions on {@link Latitude#getDirection()}
	 */
	@PublicAPI
	public enum Direction {
		/**
		 * If a latitude has a direction north, the latitude is represented with a
		 * positive degree value and formatted with 'N'
		 */
		@PublicAPI
		NORTH('N', 1),

		/**
		 * If a latitude has a direction south, the latitude is represented with a
		 * negative degree value and formatted with 'S'
		 */
		@PublicAPI
		SOUTH('S', -1);

		private final char format;
		/**
		 * Multiplier of +1 or -1 that turns a magnitude into a signed value.
		 */
		private final double sign;

		private Direction(char format, double sign) {
			this.format = format;
			this.sign = sign;
		}

		private char getFormat() {
			return format;
		}

		private double sign(double value) {
			return value * sign;
		}

		/**
		 * Zero counts as north.
		 */
		private static Direction getDirection(double value) {
			if (value >= 0)
				return Direction.NORTH;

			return Direction.SOUTH;
		}
	}

	private final Angle angle;

	/**
	 * @param angle
	 */
	@PublicAPI
	public Latitude(Angle angle) {
		API.checkParameterNotNull(angle, "angle");

		// Checked on the stored angle as well, so every Latitude lies within -90..+90 degrees.
		API.checkParameterRange(angle.inDegrees(), "angle", -90.0, +90.0);
		this.angle = angle;
	}

	/**
	 * @return angle
	 */
	@PublicAPI
	public Angle getAngle() {
		return this.angle;
	}

	/**
	 * @return direction
	 */
	@PublicAPI
	public Direction getDirection() {
		return Direction.getDirection(this.angle.inDegrees());
	}

	/**
	 * @param degrees
	 * @return an {@link Latitude} of given degrees
	 */
	@PublicAPI
	public static Latitude inDegrees(double degrees) {
		API.checkParameterRange(degrees, "degrees", -90, +90);
		return new Latitude(Angle.inDegrees(degrees));
	}

	/**
	 * @param degrees
	 * @param direction direction of latitude
	 * @return an {@link Latitude} of given degree and direction
	 */
	@PublicAPI
	public static Latitude inDegrees(double degrees, Direction direction) {
		// Takes a magnitude only, and the direction supplies the sign: (30, SOUTH) gives -30
		// degrees.
		API.checkParameterRange(degrees, "degrees", 0, 90);
		API.checkParameterNotNull(direction, "direction");

		return new Latitude(Angle.inDegrees(direction.sign(degrees)));
	}

	/**
	 * @param radians
	 * @return an {@link Latitude} of given radians
	 */
	@PublicAPI
	public static Latitude inRadians(double radians) {
		// The radian range matches ±90 degrees.
		API.checkParameterRange(radians, "radians", -Math.PI / 2, +Math.PI / 2);
		return new Latitude(Angle.inRadians(radians));
	}

	/**
	 * @param radians
	 * @param direction direction of latitude
	 * @return an {@link Latitude} of given radians and direction
	 */
	@PublicAPI
	public static Latitude inRadians(double radians, Direction direction) {
		API.checkParameterRange(radians, "radians", 0, Math.PI / 2);
		API.checkParameterNotNull(direction, "direction");

		// The sign is applied in radians, before conversion to degrees.
		return new Latitude(Angle.inRadians(direction.sign(radians)));
	}

	@Override
	public String toString() {
		return "Lat " + this.angle.toString();
	}

	/**
	 * Degrees, minutes, and seconds (DMS) notation (sexagesimal).
	 *
	 * @return formated latitude with degrees, minutes, seconds and direction (N or
	 *         S)
	 *
	 * @see Angle#formatSexagesimal()
	 */
	@PublicAPI
	public String formatSexagesimal() {
		StringBuilder builder = new StringBuilder();
		builder.append("Lat ");

		// format absolute value to sexagesimal
		builder.append(this.angle.getAbsolute().formatSexagesimal());

		// add direction format character
		builder.append(" ");
		Direction direction = getDirection();
		builder.append(direction.getFormat());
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
		if (obj.getClass() != Latitude.class) {
			return false;
		}
		Latitude other = (Latitude) obj;

		// Uses Angle's tolerant equals. hashCode also delegates to Angle.
		return this.angle.equals(other.angle);
	}

	@Override
	public int hashCode() {
		return this.angle.hashCode();
	}

	/**
	 * @return builder of any format parser for a certain angle
	 */
	public static Parsers parsers() {
		return new Parsers();
	}

	/**
	 * Allows creation of an {@link IParser}
	 */
	public static final class Parsers {
		/**
		 * @return parse a latitude from degrees
		 */
		public IParser<Latitude> inDegrees() {
			return new InDegreesParser();
		}
	}
}
