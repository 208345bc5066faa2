package ch.veltavan.ivy.designer.inscription.ui.common.wf.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A scripted priority chosen in the combo shows in the script editor. Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class PriorityCompositeTest
{
  @Test
  void scriptSelectionReachesEditor()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    try
    {
      var composite = new PriorityComposite(shell, SWT.NONE);
      composite.priority.setSelection(new StructuredSelection(new IvyScriptExpression("in.priority")));
      assertEquals("in.priority", composite.editor.getText());
      // the combo stays left of the editor in the two-column row
      assertEquals(composite.priority.getCombo(), composite.getChildren()[0]);
    }
    finally
    {
      shell.dispose();
    }
  }
}
