// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.util.Dimension;

/** An invisible component that takes space in a layout. */
public class ULCFiller extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  public ULCFiller()
  {
  }

  /** a filler of the fixed size */
  public ULCFiller(int width, int height)
  {
    this(new Dimension(width, height));
  }

  /** a filler of the fixed size */
  public ULCFiller(Dimension size)
  {
    this(size, size, size);
  }

  public ULCFiller(Dimension minimum, Dimension preferred, Dimension maximum)
  {
    changeShape(minimum, preferred, maximum);
  }

  /** gives the filler new minimum, preferred and maximum sizes */
  public void changeShape(Dimension minimum, Dimension preferred, Dimension maximum)
  {
    setMinimumSize(minimum);
    setPreferredSize(preferred);
    setMaximumSize(maximum);
  }
}
