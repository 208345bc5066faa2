package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import java.awt.FlowLayout;

/**
 * Defines the possible alignments
 * of the widgets in an RFlowLayoutPane.
 */
public enum RFlowLayoutPaneAlignment
{
  /**
   * Each constant carries its java.awt.FlowLayout alignment value; the constants are also the list
   * choices for the alignment style entry.
   */
  LEFT(FlowLayout.LEFT), CENTER(FlowLayout.CENTER), RIGHT(FlowLayout.RIGHT);
  
  private int alignment;
  
  private RFlowLayoutPaneAlignment(int paramAlignment)
  {
    this.alignment = paramAlignment;
  }

  /**
   * @return The alignment
   */
  public Integer getAlignment()
  {
    return alignment;
  }
}
