package ch.veltavan.ivy.designer.action;

import ch.veltavan.ivy.error.report.ErrorReport;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SaveErrorReportAction implements IWorkbenchWindowActionDelegate
{
  /**
   * The menu entry writes a report without any throwable.
   */
  @Override
  public void run(IAction dummy)
  {
    saveErrorReport("Save Debug Report", "DebugReport.txt", null);
  }
  
  /**
   * @param saveDialogTitle FileChooser dialog title
   * @param fileName proposed file name of the resulting debug report
   * @param error the JVM throwable/Exception which is dumped in the report or null 
   */
  public static void saveErrorReport(String saveDialogTitle, String fileName, Throwable error)
  {
    // Must run on the UI thread, because Display.getCurrent() is null on other threads.
    FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
    dialog.setFilterExtensions(new String[] { "*.txt" });
    dialog.setFileName(fileName);
    dialog.setText(saveDialogTitle);
    // The parameter is reused for the chosen path. It is null on cancel, and then no report is
    // generated or written.
    fileName = dialog.open();
    if (fileName != null)
    {
      String report = ErrorReport.create()
              .throwable(error) // maybe null!
              .generate();

      try
      {
        // Writes UTF-8 and replaces an existing file of the same name.
        Files.writeString(Path.of(fileName), report, StandardCharsets.UTF_8);
      }
      catch (IOException ex)
      {
        // Write failures go to the user in a dialog and are not propagated.
        SwtCommonDialogs.openBugDialog(Display.getCurrent().getActiveShell(), ex);
      }
    }
  }
  
  @Override
  public void selectionChanged(IAction dummy1, ISelection dummy2)
  {
    // not interested at this
  }

  @Override
  public void dispose()
  {
    // not interested at this
  }

  @Override
  public void init(IWorkbenchWindow window)
  {
    // not interested at this
  }
}
