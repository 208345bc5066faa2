package ch.veltavan.swt.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/**
 * Selects the whole text of a text field when it gets the focus, so typing replaces the value.
 */
public final class SelectTextOnFocus
{
  private SelectTextOnFocus()
  {
  }

  public static void installFor(Text text)
  {
    // Deferred, so a mouse click that gave the focus does not place the caret over the selection.
    text.addListener(SWT.FocusIn, event -> text.getDisplay().asyncExec(() -> {
      if (!text.isDisposed())
      {
        text.selectAll();
      }
    }));
  }
}
