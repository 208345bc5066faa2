/*
 * Names an input connector point of a process element as a plain string. Well-known default names
 * are constants, and numbered names are formed by appending an ordinal to a prefix. getOrdinal
 * reads the number back for flow inputs.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

public record InputName(String name) implements ConnectorPointName {

  public static final String FLOW_PREFIX = "in";
  private static final String FLOW_DEFAULT_NAME = "in";
  public static final InputName FLOW_DEFAULT = new InputName(FLOW_DEFAULT_NAME);
  public static final String EMBEDDED_EXIT_PREFIX = "embeddedExit";
  private static final String EMBEDDED_START_DEFAULT_NAME = "embeddedStart";
  public static final InputName EMBEDDED_START_DEFAULT = new InputName(EMBEDDED_START_DEFAULT_NAME);
  private static final String CALL_RETURN_DEFAULT_NAME = "callReturn";
  public static final InputName CALL_RETURN_DEFAULT = new InputName(CALL_RETURN_DEFAULT_NAME);
  private static final String CALL_START_DEFAULT_NAME = "callStart";
  public static final InputName CALL_START_DEFAULT = new InputName(CALL_START_DEFAULT_NAME);
  private static final String BACKGROUND_RETURN_NAME = "backgroundReturn";
  public static final InputName BACKGROUND_RETURN_DEFAULT = new InputName(BACKGROUND_RETURN_NAME);
  private static final String ERROR_DEFAULT_NAME = "errorIn";
  public static final InputName ERROR_DEFAULT = new InputName(ERROR_DEFAULT_NAME);

  public InputName(String prefix, int ordinal) {
    // For example, the prefix "in" with ordinal 3 gives the name "in3".
    this(prefix + Integer.toString(ordinal));
  }

  public int getOrdinal() {
    // The bare default "in" carries no digits, so it maps to ordinal 1 rather than being parsed;
    // "in3" becomes "3" after stripping the prefix and yields 3. A name with another prefix, such
    // as "errorIn", throws NumberFormatException.
    if (FLOW_DEFAULT_NAME.equals(this.name)) {
      return 1;
    }
    return Integer.parseInt(this.name.substring(FLOW_PREFIX.length()));
  }

  @Override
  public String toString() {
    return this.name;
  }

}
