/*
 * Builds the add-content-object dialog with two rows where "x" is a path prefix of "x/y", and
 * expects an error result on both rows. The test is skipped when DISPLAY is unset.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.ContentObjectDescriptor;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class AddContentObjectDialogTest
{
  @Test
  void folderRowFollowedByNestedRowIsAConflict()
  {
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    // The parent is a proxy whose uri is "/a" and whose every other method returns an empty list,
    // so it shows no existing children.
    ContentObject parent = (ContentObject) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {ContentObject.class}, (p, m, a) -> m.getName().equals("uri") ? "/a" : List.of());
    var folder = new ContentObjectDescriptor("x", "", ContentObjectType.STRING);
    var nested = new ContentObjectDescriptor("x/y", "", ContentObjectType.STRING);
    Shell shell = new Shell(Display.getDefault());
    try
    {
      // The rows are validated while the dialog is built, and the dialog is never opened.
      new AddContentObjectDialog(shell, List.of(folder, nested), parent);
      assertEquals(IMessageProvider.ERROR, folder.getValidationResult().type());
      assertEquals(IMessageProvider.ERROR, nested.getValidationResult().type());
    }
    finally
    {
      // Disposing the shell also releases the dialog's widgets, even when an assertion fails.
      shell.dispose();
    }
  }
}
