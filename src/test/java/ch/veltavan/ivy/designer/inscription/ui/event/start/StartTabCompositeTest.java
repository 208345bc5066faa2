package ch.veltavan.ivy.designer.inscription.ui.event.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.designer.inscription.ui.event.start.ParameterTable.ParameterOptions;
import ch.veltavan.ivy.designer.inscription.ui.event.start.StartTabComposite.StartSignatureComposite;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The start name field drops the characters that a signature name cannot hold. Needs an X display, e.g. Xvfb:
 * DISPLAY set.
 */
class StartTabCompositeTest
{
  @Test
  void insertedTextLosesForbiddenCharacters()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try
    {
      var signature = new StartSignatureComposite(shell, ParameterOptions.defaultInputParameters());
      // text that arrives at once, as from the clipboard
      signature.name.insert("my start.call(a,b)<c>");
      assertEquals("mystartcallabc", signature.name.getText());
    }
    finally
    {
      shell.dispose();
    }
  }
}
