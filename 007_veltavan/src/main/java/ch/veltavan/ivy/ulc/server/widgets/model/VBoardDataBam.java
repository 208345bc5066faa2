package ch.veltavan.ivy.ulc.server.widgets.model;

import ch.veltavan.ulc.common.widgets.BaseWidgetDataBam;

/**
 * A piece of a board widget: its label and its value; its extra property goes to the client with
 * it.
 */
public class VBoardDataBam extends BaseWidgetDataBam<Object, Object>
{
  private final String label;
  private final int value;

  public VBoardDataBam(String label, int value)
  {
    this.label = label;
    this.value = value;
  }

  public String getLabel()
  {
    return label;
  }

  public int getValue()
  {
    return value;
  }
}
