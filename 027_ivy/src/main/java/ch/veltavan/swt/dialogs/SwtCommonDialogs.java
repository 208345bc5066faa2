package ch.veltavan.swt.dialogs;

import ch.veltavan.log.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * The common message, question, input and file dialogs of the designer. Each takes the control
 * whose shell is the parent of the dialog; with <code>null</code> the active shell of the display
 * is the parent.
 */
public final class SwtCommonDialogs
{
  private static final Logger LOGGER = Logger.getClassLogger(SwtCommonDialogs.class);

  private static final String PLUGIN_ID = "ch.veltavan.swt";

  private static final String ERROR_TITLE = "Error";

  private SwtCommonDialogs()
  {
  }

  /**
   * Shows an unexpected error (a bug) with the details of the exception, and logs it.
   */
  public static void openBugDialog(Throwable throwable)
  {
    openBugDialog(null, throwable);
  }

  public static void openBugDialog(Control parent, Throwable throwable)
  {
    openBugDialog(parent, ERROR_TITLE, getMessage(throwable), throwable);
  }

  public static void openBugDialog(Control parent, String message, Throwable throwable)
  {
    openBugDialog(parent, ERROR_TITLE, message, throwable);
  }

  public static void openBugDialog(Control parent, String title, String message, Throwable throwable)
  {
    LOGGER.error(message, throwable);
    ErrorDialog.openError(getShell(parent), title, message, createStatus(message, throwable));
  }

  public static void openErrorDialog(Control parent, Throwable throwable)
  {
    openErrorDialog(parent, ERROR_TITLE, getMessage(throwable), throwable);
  }

  public static void openErrorDialog(Control parent, String message, Throwable throwable)
  {
    openErrorDialog(parent, ERROR_TITLE, message, throwable);
  }

  public static void openErrorDialog(Control parent, String title, String message)
  {
    MessageDialog.openError(getShell(parent), title, message);
  }

  /**
   * Shows the error message; the details of the exception can be expanded in the dialog.
   */
  public static void openErrorDialog(Control parent, String title, String message, Throwable throwable)
  {
    if (throwable == null)
    {
      openErrorDialog(parent, title, message);
      return;
    }
    ErrorDialog.openError(getShell(parent), title, message, createStatus(message, throwable));
  }

  public static void openWarningDialog(Control parent, String title, String message)
  {
    MessageDialog.openWarning(getShell(parent), title, message);
  }

  public static void openInformationDialog(Control parent, String title, String message)
  {
    MessageDialog.openInformation(getShell(parent), title, message);
  }

  /**
   * @return <code>true</code> if the user answered OK
   */
  public static boolean openConfirmDialog(Control parent, String title, String message)
  {
    return MessageDialog.openConfirm(getShell(parent), title, message);
  }

  /**
   * @return <code>true</code> if the user answered Yes
   */
  public static boolean openQuestionDialog(Control parent, String title, String message)
  {
    return MessageDialog.openQuestion(getShell(parent), title, message);
  }

  /**
   * A question whose two buttons carry the given labels.
   *
   * @return <code>true</code> if the user chose the button of <code>yesLabel</code>
   */
  public static boolean openQuestionDialog(Control parent, String title, String message, String yesLabel,
          String noLabel)
  {
    MessageDialog dialog = new MessageDialog(getShell(parent), title, null, message, MessageDialog.QUESTION,
            0, yesLabel, noLabel);
    return dialog.open() == 0;
  }

  /**
   * @return the text the user entered, or <code>null</code> if the dialog was cancelled
   */
  public static String openInputDialog(Control parent, String title, String message, String initialValue)
  {
    InputDialog dialog = new InputDialog(getShell(parent), title, message, initialValue, null);
    if (dialog.open() != Window.OK)
    {
      return null;
    }
    return dialog.getValue();
  }

  /**
   * @return the path of the file chosen to open, or <code>null</code> if the dialog was cancelled
   */
  public static String openFileDialog(Control parent, String fileName, String[] filterExtensions)
  {
    return openFileDialog(parent, SWT.OPEN, fileName, filterExtensions);
  }

  /**
   * Does not ask whether an existing file may be overwritten; the callers do that.
   *
   * @return the path of the file chosen to save to, or <code>null</code> if the dialog was
   *         cancelled
   */
  public static String openSaveFileDialog(Control parent, String fileName, String[] filterExtensions)
  {
    return openFileDialog(parent, SWT.SAVE, fileName, filterExtensions);
  }

  /**
   * Opens the file, which may lie outside of the workspace, in the editor the workbench has for it.
   */
  public static void openEditor(IWorkbenchPage page, File file) throws PartInitException
  {
    IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(file.toURI()));
  }

  private static String openFileDialog(Control parent, int style, String fileName, String[] filterExtensions)
  {
    FileDialog dialog = new FileDialog(getShell(parent), style);
    if (fileName != null)
    {
      dialog.setFileName(fileName);
    }
    if (filterExtensions != null)
    {
      dialog.setFilterExtensions(filterExtensions);
    }
    if (style == SWT.SAVE)
    {
      dialog.setOverwrite(false);
    }
    return dialog.open();
  }

  private static Shell getShell(Control parent)
  {
    if (parent != null && !parent.isDisposed())
    {
      return parent.getShell();
    }
    Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
    return display.getActiveShell();
  }

  private static String getMessage(Throwable throwable)
  {
    if (throwable == null)
    {
      return "";
    }
    String message = throwable.getLocalizedMessage();
    return message != null ? message : throwable.getClass().getName();
  }

  /**
   * The status shown in the details of the dialog: one child per line of the stack trace.
   */
  private static IStatus createStatus(String message, Throwable throwable)
  {
    if (throwable == null)
    {
      return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }
    MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, getMessage(throwable), throwable);
    StringWriter stackTrace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stackTrace));
    for (String line : stackTrace.toString().split("\\R"))
    {
      status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
    }
    return status;
  }
}
