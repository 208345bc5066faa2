package ch.veltavan.ulc.vwidget.chart.client.entities.plot;

import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.PieDataset;

/**
 * The plot of a three-dimensional pie chart of the widget library.
 */
public class VPiePlot3D extends PiePlot3D
{
  private static final long serialVersionUID = 1L;

  public VPiePlot3D(PieDataset dataset)
  {
    super(dataset);
  }
}
