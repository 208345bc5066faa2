/*
 * Names of input connector points, with shared constants for the default flow, embedded start,
 * call, background and error inputs. Numbered inputs are built as prefix plus ordinal.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

public class InputName extends ConnectorPointName
{
  public static final String FLOW_PREFIX = "in";
  private static final String FLOW_DEFAULT_NAME = FLOW_PREFIX;
  public static final InputName FLOW_DEFAULT = new InputName(FLOW_DEFAULT_NAME);

  public static final String EMBEDDED_EXIT_PREFIX = "embeddedExit";
  private static final String EMBEDDED_START_DEFAULT_NAME = "embeddedStart";;
  public static final InputName EMBEDDED_START_DEFAULT = new InputName(EMBEDDED_START_DEFAULT_NAME);

  private static final String CALL_RETURN_DEFAULT_NAME = "callReturn";
  public static final InputName CALL_RETURN_DEFAULT = new InputName(CALL_RETURN_DEFAULT_NAME);

  private static final String CALL_START_DEFAULT_NAME = "callStart";
  public static final InputName CALL_START_DEFAULT = new InputName(CALL_START_DEFAULT_NAME);

  private static final String BACKGROUND_RETURN_NAME = "backgroundReturn";
  public static final InputName BACKGROUND_RETURN_DEFAULT = new InputName(BACKGROUND_RETURN_NAME);

  private static final String ERROR_DEFAULT_NAME = "errorIn";
  public static final InputName ERROR_DEFAULT = new InputName(ERROR_DEFAULT_NAME);


  public InputName(String name) {
    super(name);
  }

  /**
   * Example: prefix "in" with ordinal 3 gives "in3".
   */
  public InputName(String prefix, int ordinal) {
    super(prefix + Integer.toString(ordinal));
  }

  /**
   * The bare "in" counts as ordinal 1. Any other name has the length of "in" cut from its front
   * and the rest parsed as a number, so "in3" gives 3, while a name without a numeric tail, such
   * as "callStart", throws NumberFormatException.
   */
  public int getOrdinal() {
    if (FLOW_DEFAULT_NAME.equals(getValue()))
    {
      return 1;
    }
    else
    {
      return Integer.parseInt(getValue().substring(FLOW_DEFAULT_NAME.length()));
    }
  }

}
