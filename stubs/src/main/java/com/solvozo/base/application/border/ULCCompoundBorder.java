// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application.border;

/** An outside border around an inside border. */
public class ULCCompoundBorder extends ULCAbstractBorder
{
  private static final long serialVersionUID = 1L;

  private final ULCAbstractBorder outsideBorder;
  private final ULCAbstractBorder insideBorder;

  public ULCCompoundBorder(ULCAbstractBorder outsideBorder, ULCAbstractBorder insideBorder)
  {
    this.outsideBorder = outsideBorder;
    this.insideBorder = insideBorder;
  }

  public ULCAbstractBorder getOutsideBorder()
  {
    return outsideBorder;
  }
}
