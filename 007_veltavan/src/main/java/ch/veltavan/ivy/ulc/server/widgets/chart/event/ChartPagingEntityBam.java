/*
 * Chart entity carrying one fixed flag that tells whether a paging move goes forward; the flag is
 * set only in the constructor.
 */
package ch.veltavan.ivy.ulc.server.widgets.chart.event;

import com.solvozo.base.server.chart.entity.ChartEntity;

public class ChartPagingEntityBam extends ChartEntity
{
  private static final long serialVersionUID = 1L;

  private boolean fMoveForwarded = false;

  public ChartPagingEntityBam(boolean moveForwarded)
  {
    this.fMoveForwarded = moveForwarded;
  }

  public boolean isMoveForwarded()
  {
    return fMoveForwarded;
  }
}
