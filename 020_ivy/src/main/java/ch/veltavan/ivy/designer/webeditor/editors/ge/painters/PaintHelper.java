/*
 * Static SWT drawing helpers shared by the painters: solid border outlines, solid lines, and the
 * calculation and setting of a viewport clip.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public final class PaintHelper
{
  private PaintHelper()
  {
  }

  public static void decorateElementBorder(GC gc, Rectangle elementRect,
      Color borderColor, int borderWidth)
  {
    if (elementRect != null)
    {
      gc.setLineStyle(SWT.LINE_SOLID);
      gc.setLineWidth(borderWidth);
      int x = elementRect.x;
      int y = elementRect.y;
      // drawRectangle covers width+1 by height+1 pixels, so subtracting 1 keeps the outline inside
      // the element's bounds.
      int w = elementRect.width - 1;
      int h = elementRect.height - 1;
      gc.setForeground(borderColor);
      gc.drawRectangle(x, y, w, h);
    }
  }

  public static void drawLine(GC gc, int x1, int y1, int x2, int y2,
      Color borderColor, int borderWidth)
  {
    {
      gc.setLineStyle(SWT.LINE_SOLID);
      gc.setLineWidth(borderWidth);
      gc.setForeground(borderColor);
      gc.drawLine(x1, y1, x2, y2);
    }
  }

  public static Rectangle updateViewPort(GC gc, Rectangle viewport,
      int topLeftExpansion, Rectangle documentClientRect)
  {
    // The passed viewport object itself is enlarged before the intersection. For example,
    // (10,10,100,50) with expansion 5 becomes (5,5,105,55); it is then intersected with the
    // document rectangle and set as the clip.
    Rectangle clipping = viewport;
    clipping.x -= topLeftExpansion;
    clipping.y -= topLeftExpansion;
    clipping.width += topLeftExpansion;
    clipping.height += topLeftExpansion;
    clipping = clipping.intersection(documentClientRect);
    gc.setClipping(clipping);
    return clipping;
  }
}
