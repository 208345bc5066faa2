package ch.veltavan.awt.swt;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Bridges from AWT/Swing components embedded in SWT back to SWT.
 */
public final class Awt2Swt
{
  private Awt2Swt()
  {
  }

  /**
   * @param component an AWT component embedded in the SWT user interface
   * @return the SWT shell to open dialogs of the component on: the active shell of the display, or
   *         else its first shell
   */
  public static Shell getSwtParentShell(java.awt.Component component)
  {
    Display display = Display.getDefault();
    AtomicReference<Shell> shell = new AtomicReference<>();
    Runnable lookup = () -> {
      Shell active = display.getActiveShell();
      if (active == null && display.getShells().length > 0)
      {
        active = display.getShells()[0];
      }
      shell.set(active);
    };
    if (Display.getCurrent() == display)
    {
      lookup.run();
    }
    else
    {
      display.syncExec(lookup);
    }
    return shell.get();
  }
}
