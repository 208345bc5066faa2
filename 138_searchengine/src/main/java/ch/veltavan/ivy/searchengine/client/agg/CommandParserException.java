package ch.veltavan.ivy.searchengine.client.agg;

/**
 * Thrown if an agg or filter command is not valid, e.g. names an unknown field.
 */
public class CommandParserException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CommandParserException(String message) {
    super(message);
  }
}
