package ch.veltavan.ulc.vwidget.chart.client.entities.renderer;

import org.jfree.chart.renderer.category.BarRenderer3D;

/**
 * The renderer of the bars of a three-dimensional bar chart of the widget library.
 */
public class VBarRenderer3D extends BarRenderer3D
{
  private static final long serialVersionUID = 1L;

  public VBarRenderer3D()
  {
    super();
  }
}
