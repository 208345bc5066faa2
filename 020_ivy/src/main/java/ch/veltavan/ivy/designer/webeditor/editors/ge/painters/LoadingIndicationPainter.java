/*
 * While the controller reports loading, dims the whole clip area with translucent black and
 * centres a white "Loading..." caption in a 20-point copy of the current font. Otherwise it paints
 * nothing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Rectangle;

public class LoadingIndicationPainter implements PaintListener
{
  private static final String LOADING_MSG = "Loading...";

  private GEController fGEController;

  public LoadingIndicationPainter(GEController controller)
  {
    fGEController = controller;
  }

  @Override
  public void paintControl(PaintEvent e)
  {
    if (fGEController.isLoading())
    {
      Rectangle clipping = e.gc.getClipping();

      // Alpha 100 of 255 darkens the page without hiding it; alpha is set back to opaque before
      // the text is drawn.
      e.gc.setAlpha(100);
      e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
      e.gc.fillRectangle(clipping);

      e.gc.setAlpha(255);
      e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));

      Font oldFont = e.gc.getFont();
      Font loadingFont = null;
      FontData[] fontData = oldFont.getFontData();
      // Only the first FontData entry is resized; if there is none, the current font is kept.
      if (fontData.length > 0)
      {
        fontData[0].setHeight(20);
        loadingFont = new Font(e.display, fontData[0]);
        e.gc.setFont(loadingFont);
      }

      FontMetrics fontMetrics = e.gc.getFontMetrics();
      // The text width is estimated as the average character width times the 10 characters of the
      // message, and that estimate drives the horizontal centring.
      int stringWidth = fontMetrics.getAverageCharWidth() * LOADING_MSG.length();

      e.gc.drawString(LOADING_MSG, (clipping.width - stringWidth) / 2,
          (clipping.height - fontMetrics.getHeight()) / 2, true);
      // The temporary font is disposed only after the old font is restored on the GC.
      if (loadingFont != null)
      {
        e.gc.setFont(oldFont);
        loadingFont.dispose();
      }
    }
  }
}
