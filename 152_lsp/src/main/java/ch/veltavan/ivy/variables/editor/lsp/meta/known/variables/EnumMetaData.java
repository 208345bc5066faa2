/*
 * Metadata for enumeration variables that carries the allowed values alongside the fixed
 * enumeration type string.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.known.variables;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;

import java.util.List;

public class EnumMetaData implements BaseMetaData {

  /**
   * Static, so every instance reports the same type however it was built.
   */
  public static final String type = ConfigValueFormat.ENUMERATION.format();
  private final List<String> values;

  public EnumMetaData(List<String> values) {
    this.values = values;
  }

  @Override
  public String getType() {
    return EnumMetaData.type;
  }

  public List<String> getValues() {
    return values;
  }
}
