package ch.veltavan.ivy.designer.preferences;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Disposing the composite directly disposes the widget and its text area too. Needs an X display, e.g. Xvfb:
 * DISPLAY set.
 */
class IvyScriptEngineCompositeTest
{
  @Test
  void disposeReleasesTheWidget()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var composite = new IvyScriptEngineComposite(shell, SWT.NONE);
      var textArea = composite.getImportTextArea();
      composite.dispose();
      assertTrue(composite.isDisposed());
      assertTrue(textArea.isDisposed());
    }
    finally
    {
      shell.dispose();
    }
  }
}
