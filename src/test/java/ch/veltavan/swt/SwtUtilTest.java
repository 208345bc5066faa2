package ch.veltavan.swt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

/**
 * Making a form read-only also disables its spinners, which are composites themselves. Needs an X display, e.g.
 * Xvfb: DISPLAY set.
 */
class SwtUtilTest
{
  @Test
  void makeReadonlyDisablesSpinner()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var spinner = new Spinner(shell, SWT.BORDER);
      SwtUtil.makeReadonly(shell, true);
      assertFalse(spinner.isEnabled());
    }
    finally
    {
      shell.dispose();
    }
  }
}
