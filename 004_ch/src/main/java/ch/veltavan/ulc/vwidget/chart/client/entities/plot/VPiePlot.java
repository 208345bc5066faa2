package ch.veltavan.ulc.vwidget.chart.client.entities.plot;

import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * The plot of a pie chart of the widget library.
 */
public class VPiePlot extends PiePlot
{
  private static final long serialVersionUID = 1L;

  public VPiePlot(PieDataset dataset)
  {
    super(dataset);
  }
}
