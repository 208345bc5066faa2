// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.chart;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;

/** A chart mouse listener that does nothing; subclasses override what they need. */
public class ChartMouseListenerAdapter implements ChartMouseListener
{
  @Override
  public void chartMouseClicked(ChartMouseEvent event)
  {
  }

  @Override
  public void chartMouseMoved(ChartMouseEvent event)
  {
  }
}
