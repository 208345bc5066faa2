package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;

/**
 * Parses a value (an angle, a latitude, a position, ...) from text.
 *
 * @param <T> the type of the value
 */
@PublicAPI
public interface IParser<T>
{

	/**
	 * @param text the text
	 * @return the value
	 * @throws ParseException if the text does not hold a value of the expected format
	 */
	@PublicAPI
	T parse(String text) throws ParseException;

	/**
	 * Thrown when a text cannot be parsed.
	 */
	@PublicAPI
	class ParseException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ParseException(String message)
		{
			super(message);
		}

		public ParseException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
}
