/*
 * Builds the process call mask and the user dialog call mask in one shell and opens it. Checks the
 * titles of each mask's expandable sections, in order, and that the process input field cannot be
 * edited. Skipped when DISPLAY is unset.
 */
package ch.veltavan.ivy.designer.inscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call.CallTabComposite;
import ch.veltavan.ivy.designer.inscription.ui.activity.process.call.ProcessCallTabComposite;
import ch.veltavan.swt.widgets.BoldExpander;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The call masks that the test mains show (RootTestShell) open with their sections and widgets. Needs an X
 * display, e.g. Xvfb: DISPLAY set.
 */
class InscriptionMaskCompositeTest
{
  @Test
  void callMasksShowTheirSections()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try
    {
      var processCall = new ProcessCallTabComposite(shell);
      var dialogCall = new CallTabComposite(shell);
      // Packing and opening gives the masks a real layout, as when they are shown.
      shell.pack();
      shell.open();
      assertEquals(List.of("Process start", "Mapping of process to sub process data"), sections(processCall));
      assertEquals(List.of("User Dialog Start", "Mapping of process to dialog data"), sections(dialogCall));
      // the process is chosen through the buttons only
      assertFalse(processCall.target.process.processInput.getEditable());
    }
    finally
    {
      // Disposing the shell disposes both masks with it, even after a failed assertion.
      shell.dispose();
    }
  }

  /**
   * Collects the text of the mask's direct children that are BoldExpander widgets, in child order.
   * Expanders nested deeper are not seen.
   */
  private static List<String> sections(Composite mask)
  {
    return Arrays.stream(mask.getChildren())
            .filter(BoldExpander.class::isInstance)
            .map(c -> ((BoldExpander) c).getText())
            .toList();
  }
}
