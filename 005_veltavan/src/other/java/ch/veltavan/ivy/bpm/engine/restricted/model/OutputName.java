/*
 * Output-side counterpart of InputName: a string name for an output connector point, with default
 * constants and a prefix-plus-ordinal constructor, so the prefix "out" with ordinal 2 gives
 * "out2"; it has no ordinal parser.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

public record OutputName(String name) implements ConnectorPointName {

  public static final String FLOW_PREFIX = "out";
  private static final String FLOW_DEFAULT_NAME = "out";
  public static final OutputName FLOW_DEFAULT = new OutputName(FLOW_DEFAULT_NAME);
  public static final String EMBEDDED_ENTRY_PREFIX = "embeddedEntry";
  private static final String EMBEDDED_END_DEFAULT_NAME = "embeddedEnd";
  public static final OutputName EMBEDDED_END_DEFAULT = new OutputName(EMBEDDED_END_DEFAULT_NAME);

  public OutputName(String prefix, int ordinal) {
    this(prefix + Integer.toString(ordinal));
  }

  @Override
  public String toString() {
    return this.name;
  }
}
