package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A BPMN symbol (event, task, gateway, ...) as Swing icon. As plain {@link Icon} it paints in the
 * default colors, white background and black border.
 */
public interface ISimpleBpmnIcon extends Icon
{
  /**
   * Paints the symbol at the given position in the colors of the style.
   */
  void paintIcon(Component c, Graphics g, int x, int y, BpmnIconColorStyle style);

  @Override
  default void paintIcon(Component c, Graphics g, int x, int y)
  {
    paintIcon(c, g, x, y, DefaultBpmnIconColorStyles.WHITE);
  }
}
