package ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot;

import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * The plot of a pie chart; telling its listeners about changes can be switched off, e.g. while
 * the chart panel changes several of its settings.
 */
public class VPiePlotBam extends PiePlot
{
  private static final long serialVersionUID = 1L;

  private boolean fNotifyListener = true;

  public VPiePlotBam(PieDataset dataset)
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
