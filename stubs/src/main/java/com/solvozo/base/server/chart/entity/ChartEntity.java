// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server.chart.entity;

import java.io.Serializable;

/** A part of a chart the user can point at (a bar, a pie section, a paging arrow). */
public class ChartEntity implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String toolTipText;

  public String getToolTipText()
  {
    return toolTipText;
  }

  public void setToolTipText(String toolTipText)
  {
    this.toolTipText = toolTipText;
  }
}
