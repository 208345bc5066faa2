/*
 * Table-based select whose items render as checkbox inputs.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.jsf;

public class SelectManyCheckboxOperation extends AbstractTableBasedSelectOperation
{
  @Override
  protected String getInputType()
  {
    return "checkbox";
  }
}
