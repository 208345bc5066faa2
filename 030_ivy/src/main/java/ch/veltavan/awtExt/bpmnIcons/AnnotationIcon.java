package ch.veltavan.awtExt.bpmnIcons;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A text annotation: an open bracket on the left of the text.
 */
public class AnnotationIcon extends AbstractBpmnIcon
{
  static final int SIZE = 30;

  public AnnotationIcon()
  {
    super(SIZE, SIZE);
  }

  @Override
  protected void paintShape(Component c, Graphics2D g, BpmnIconColorStyle style)
  {
    var bracket = new Path2D.Float();
    bracket.moveTo(10f, 2f);
    bracket.lineTo(2f, 2f);
    bracket.lineTo(2f, SIZE - 2f);
    bracket.lineTo(10f, SIZE - 2f);
    paintOutline(g, bracket, style, 1.5f);
  }
}
