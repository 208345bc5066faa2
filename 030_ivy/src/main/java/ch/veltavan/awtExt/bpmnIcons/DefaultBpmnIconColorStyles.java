package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Color;

/**
 * Color styles BPMN icons are commonly painted with.
 */
public final class DefaultBpmnIconColorStyles
{
  /**
   * White background with a black border.
   */
  public static final BpmnIconColorStyle WHITE = new BpmnIconColorStyle(Color.WHITE, Color.WHITE, Color.BLACK);

  /**
   * Light gray background with a black border.
   */
  public static final BpmnIconColorStyle LIGHT_GRAY = new BpmnIconColorStyle(Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.BLACK);

  private DefaultBpmnIconColorStyles()
  {
  }
}
