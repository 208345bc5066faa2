/*
 * Runs the CSS style dialog of a cell editor on a real SWT display and presses OK. A WST DOM model
 * gives a div with the style "color: red". The edit is queued with asyncExec before the dialog
 * opens. openDialogBox blocks while the dialog is open, so the queued runnable runs inside that
 * loop, changes the text and presses OK. The test then checks both the attribute and the returned
 * value.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Proxy;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The style dialog's OK writes the style and gives it back. Needs an X display, e.g. Xvfb: DISPLAY set. */
class CSSDialogCellEditorTest
{
  /**
   * Kept in a field so that dispose can close it after each test, even when the test was skipped
   * or failed.
   */
  private Shell shell;

  @AfterEach
  void dispose()
  {
    if (shell != null)
    {
      shell.dispose();
    }
  }

  @Test
  void okReturnsTheNewStyle()
  {
    // Without an X display SWT cannot make widgets, so the test is skipped.
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    // Parses the markup into a WST DOM model, so the div is an IDOMElement that has a style
    // attribute.
    BasicStructuredDocument text = new BasicStructuredDocument();
    text.set("<div style=\"color: red\"/>");
    DOMModelImpl model = new DOMModelImpl();
    model.setStructuredDocument(text);
    IDOMElement div = (IDOMElement) model.getDocument().getDocumentElement();
    // The proxy answers "style" to every method, so the descriptor names the style attribute.
    IPropertyPageDescriptor attribute = (IPropertyPageDescriptor) Proxy.newProxyInstance(
            IPropertyPageDescriptor.class.getClassLoader(), new Class<?>[] {IPropertyPageDescriptor.class},
            (proxy, method, args) -> "style");
    Display display = Display.getDefault();
    shell = new Shell(display);
    CSSDialogCellEditor editor = new CSSDialogCellEditor(shell, attribute, div);
    // Runs only once openDialogBox below spins the event loop, so by then the dialog shell exists.
    display.asyncExec(() ->
    {
      for (Shell dialog : display.getShells())
      {
        // Any shell other than the test's own shell is taken as the style dialog.
        if (dialog != shell)
        {
          find(dialog, Text.class).setText("color: blue");
          Button ok = find(dialog, Button.class);
          // Sends Selection straight to OK, as a click would, which closes the dialog and ends the
          // blocking call.
          ok.notifyListeners(SWT.Selection, new Event());
        }
      }
    });

    Object value = editor.openDialogBox(editor.getControl());

    // The dialog writes the style back with a trailing semicolon, "color: blue" becoming "color:
    // blue;".
    assertEquals("color: blue;", div.getAttribute("style"));
    assertEquals("color: blue;", value);
  }

  /**
   * Searches the control tree depth first for the first control of the type. A Button counts only
   * when its data is OK_ID, so other dialog buttons are passed over. Returns null if none matches.
   */
  private static <T extends Control> T find(Control control, Class<T> type)
  {
    if (type.isInstance(control)
            && (type != Button.class || Integer.valueOf(IDialogConstants.OK_ID).equals(control.getData())))
    {
      return type.cast(control);
    }
    if (control instanceof Composite composite)
    {
      for (Control child : composite.getChildren())
      {
        T found = find(child, type);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }
}
