package ch.veltavan.ivy.scripting.exceptions.compiler;

/**
 * A syntax error the IvyScript parser found: where it is in the script and what is wrong.
 */
public class SyntaxError {

	private final int startPosition;
	private final int endPosition;
	private final String message;

	/**
	 * @param startPosition where the error starts (the line, as the parser reports it)
	 * @param endPosition where the error ends (the column, as the parser reports it)
	 * @param message what is wrong
	 */
	public SyntaxError(int startPosition, int endPosition, String message) {
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.message = message;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Line " + startPosition + " Column " + endPosition + " " + message;
	}
}
