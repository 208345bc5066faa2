/*
 * Table-based select whose items render as radio inputs.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.jsf;

public class SelectOneRadioOperation extends AbstractTableBasedSelectOperation
{
  @Override
  protected String getInputType()
  {
    return "radio";
  }
}
