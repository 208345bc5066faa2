/*
 * Builds a script cell editor of the macro type on a temporary shell and checks that it creates
 * the macro script editor. The test is skipped when no display variable is set. The shell is
 * disposed in finally, so its widgets are released even when the check fails.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.uidialog;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.IvyMacroScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder.EditorType;
import ch.veltavan.ivy.ui.script.model.IvyScriptEditorModel;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class IvyScriptCellEditorTest
{
  @Test
  void createsMacroEditorForMacroType()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    // Display.getDefault creates the display on first use from this thread.
    Shell shell = new Shell(Display.getDefault());
    try
    {
      var cellEditor = new IvyScriptCellEditor(new IvyScriptEditorModel(), EditorType.MACRO).toEditor(shell);
      assertInstanceOf(IvyMacroScriptEditor.class, cellEditor.getEditor());
    }
    finally
    {
      shell.dispose();
    }
  }
}
