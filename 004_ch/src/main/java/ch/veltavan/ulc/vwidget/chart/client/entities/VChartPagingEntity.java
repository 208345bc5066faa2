package ch.veltavan.ulc.vwidget.chart.client.entities;

import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

/**
 * Entity holds geometric shape of paging button in the tool tip.
 */
public class VChartPagingEntity extends ChartEntity
{
  private static final long serialVersionUID = 1L;

  private boolean fMoveForwarded;

  /**
   * isForwarded true marks the next-page button and false the back button. The area is the hit
   * region for target detection.
   */
  public VChartPagingEntity(Shape area, boolean isForwarded)
  {
    super(area);
    fMoveForwarded = isForwarded;
  }

  public boolean isForwardButton()
  {
    return fMoveForwarded;
  }
}
