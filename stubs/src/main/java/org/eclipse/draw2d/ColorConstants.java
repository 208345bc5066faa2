// Stand-in for the Eclipse Draw2d library (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/** Colours of the figures; only those the program uses, taken from the display's system colours. */
public interface ColorConstants
{
  /** the background of menus and of the palette */
  Color menuBackground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
}
