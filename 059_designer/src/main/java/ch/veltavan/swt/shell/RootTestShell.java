package ch.veltavan.swt.shell;

import java.util.function.Function;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a UI part alone in a top level shell, for trying it out from a <code>main</code> method:
 * the creator builds the part in the shell, then the shell opens and the event loop runs until the
 * shell is closed.
 */
public final class RootTestShell
{
  private RootTestShell()
  {
  }

  /**
   * @param creator builds the content of the shell; what it returns is not used
   */
  public static void run(Function<Shell, ?> creator)
  {
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    shell.setText("Test");
    shell.setLayout(new FillLayout());
    creator.apply(shell);
    shell.pack();
    shell.open();
    while (!shell.isDisposed())
    {
      if (!display.readAndDispatch())
      {
        display.sleep();
      }
    }
    display.dispose();
  }
}
