/*
 * Holds the parameters of an attribute request: the form context, an optional data class field
 * whose type is inspected, and an optional root variable name.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AttributesContext
{
  @JsonProperty
  private final FormContext context;

  private final String dataClassField;
  private final String rootVariable;

  /**
   * The argument order is (context, rootVariable, dataClassField), which differs from the field
   * order, so callers must pass the root name before the field.
   */
  public AttributesContext(FormContext context, String rootVariable, String dataClassField)
  {
    this.context = context;
    this.dataClassField = dataClassField;
    this.rootVariable = rootVariable;
  }

  public FormContext getFormContext()
  {
    return context;
  }

  public String getDataClassField()
  {
    return dataClassField;
  }
  public String getRootVariable()
  {
    return rootVariable;
  }
}
