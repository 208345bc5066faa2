package ch.veltavan.ivy.designer.webserviceui.restricted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The endpoint composite of the web-service client editor (its test main shows it alone): the Down button moves the
 * selected fallback URI and blank rows are left out. Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class EndpointCompositeTest
{
  @Test
  void fallbackUriMovesDownAndBlankRowsAreLeftOut()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var endpoints = new EndpointComposite(shell, SWT.NONE);
      endpoints.fallbackTable.setUris(List.of("http://primary", " ", "http://failover"));
      shell.pack();
      shell.open();
      endpoints.fallbackTable.getViewer().getTable().setSelection(0);
      button(endpoints, "Down").notifyListeners(SWT.Selection, new Event());
      button(endpoints, "Down").notifyListeners(SWT.Selection, new Event());
      assertEquals(List.of("http://failover", "http://primary"), endpoints.fallbackTable.getUris());
    }
    finally
    {
      shell.dispose();
    }
  }

  private static Button button(Control control, String text)
  {
    if (control instanceof Button button && text.equals(button.getText()))
    {
      return button;
    }
    if (control instanceof Composite composite)
    {
      return Arrays.stream(composite.getChildren()).map(child -> button(child, text)).filter(Objects::nonNull)
              .findFirst().orElse(null);
    }
    return null;
  }
}
