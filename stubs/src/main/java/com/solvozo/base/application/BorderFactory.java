// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import com.solvozo.base.application.border.ULCAbstractBorder;
import com.solvozo.base.application.border.ULCCompoundBorder;
import com.solvozo.base.application.border.ULCEmptyBorder;
import com.solvozo.base.application.border.ULCLineBorder;
import com.solvozo.base.application.border.ULCTitledBorder;
import com.solvozo.base.application.util.Color;

/** Creates borders. */
public final class BorderFactory
{
  private BorderFactory()
  {
  }

  public static ULCAbstractBorder createLineBorder(Color color)
  {
    return new ULCLineBorder(color, 1);
  }

  public static ULCAbstractBorder createLineBorder(Color color, int thickness)
  {
    return new ULCLineBorder(color, thickness);
  }

  public static ULCAbstractBorder createEmptyBorder(int top, int left, int bottom, int right)
  {
    return new ULCEmptyBorder(top, left, bottom, right);
  }

  public static ULCAbstractBorder createCompoundBorder(ULCAbstractBorder outsideBorder, ULCAbstractBorder insideBorder)
  {
    return new ULCCompoundBorder(outsideBorder, insideBorder);
  }

  public static ULCTitledBorder createTitledBorder(ULCAbstractBorder border, String title)
  {
    return new ULCTitledBorder(border, title);
  }

  public static ULCTitledBorder createTitledBorder(String title)
  {
    return new ULCTitledBorder(title);
  }
}
