package ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot;

import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.PieDataset;

/**
 * The plot of a three-dimensional pie chart; telling its listeners about changes can be switched off, e.g. while
 * the chart panel changes several of its settings.
 */
public class VPiePlot3DBam extends PiePlot3D
{
  private static final long serialVersionUID = 1L;

  private boolean fNotifyListener = true;

  public VPiePlot3DBam(PieDataset dataset)
  {
    super(dataset);
  }

  /**
   * @param notifyListener whether the listeners are told about changes of the plot
   */
  public void setNotifyListener(boolean notifyListener)
  {
    fNotifyListener = notifyListener;
  }

  @Override
  public void notifyListeners(PlotChangeEvent event)
  {
    if (fNotifyListener)
    {
      super.notifyListeners(event);
    }
  }
}
