package ch.veltavan.ivy.ulc.client.widgets.utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * A panel whose background is filled with a paint, e.g. a gradient; without a paint (or when it
 * is not opaque) it paints as a plain panel.
 */
public class GradientPanelBam extends JPanel
{
  private static final long serialVersionUID = 1L;

  private Paint fPaint;

  /**
   * @param paint the paint of the background, <code>null</code> for the plain background
   */
  public void setPaint(Paint paint)
  {
    fPaint = paint;
    repaint();
  }

  /**
   * @return the paint of the background, <code>null</code> for the plain background
   */
  public Paint getPaint()
  {
    return fPaint;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    if (fPaint == null || !isOpaque())
    {
      super.paintComponent(g);
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();
    try
    {
      g2.setPaint(fPaint);
      g2.fillRect(0, 0, getWidth(), getHeight());
    }
    finally
    {
      g2.dispose();
    }
  }
}
