/*
 * Connects a runtime log detail dialog to the selection of a log view. Each button on the dialog
 * reads the first element of the selection provider's current selection as a RuntimeLogEntry and
 * acts on it. The Next and Back buttons move the navigator first and then reload the dialog from
 * the changed selection, so the navigation must update the selection before it is read. The other
 * buttons copy an error report to the clipboard, save one to a file, jump to the process element,
 * or open the panel editor of the entry's user dialog. The control keeps one detail view and
 * builds a new one, with its own listeners, once the old one is disposed.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.action.SaveErrorReportAction;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.actions.GoToProcessElementAction;
import ch.veltavan.ivy.designer.ui.view.IViewTechnologyDesignerUi;
import ch.veltavan.ivy.designer.ui.view.ViewTechnologyDesignerUiRegistry;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.error.report.ErrorReport;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search2.internal.ui.basic.views.INavigate;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class RuntimeLogDetailViewControl
{
  private final static Logger LOGGER = Logger.getPackageLogger(RuntimeLogDetailViewControl.class);
  /**
   * Moves the selection in the log view; the Next and Back handlers depend on it changing what
   * selectionProvider returns.
   */
  private final INavigate navigator;
  private final IWorkbenchPartSite workbenchPartSite;
  private final ISelectionProvider selectionProvider;

  /**
   * Not final because open() replaces it after disposal; the constructor always sets it, so it
   * starts non-null.
   */
  private RuntimeLogDetailView detailView;

  public RuntimeLogDetailViewControl(INavigate navigator, ISelectionProvider selectionProvider,
          IWorkbenchPartSite site)
  {
    this.navigator = navigator;
    this.selectionProvider = selectionProvider;
    this.workbenchPartSite = site;
    // The first view is bound to the display of the site's shell.
    this.detailView = new RuntimeLogDetailView(site.getShell().getDisplay());
    setUpListeners(detailView);
  }

  /**
   * Must run for every newly built view, or that view's buttons do nothing; only widgetSelected
   * reacts, and default selection is ignored by each of the six listeners.
   */
  private void setUpListeners(final RuntimeLogDetailView detailView)
  {
    detailView.getCopyButton().addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        copyPressed();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }
    });

    detailView.getNextButton().addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // true steps forward and false steps back; the entry is read again afterwards because the
        // navigator changes the selection instead of returning the new entry.
        navigator.navigateNext(true);
        detailView.loadEntryToGui(extractLogEntry(selectionProvider.getSelection()));
      }
    });

    detailView.getBackButton().addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        navigator.navigateNext(false);
        detailView.loadEntryToGui(extractLogEntry(selectionProvider.getSelection()));
      }
    });

    detailView.getGotoProcElementButton().addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        gotoProcessPressed();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }
    });

    detailView.getGotoUserDialogButton().addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        gotoUserDialogPressed();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }
    });

    detailView.getSaveErrorReportButton().addSelectionListener(new SelectionListener()
    {

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        saveErrorReportPressed();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
        // intentionally left empty
      }
    });
  }

  private void gotoUserDialogPressed()
  {
    // Checks run in order: dialog id, process model version, lookup, view file. Each failure logs,
    // shows an error dialog parented to the detail view's main dialog, and returns without opening
    // an editor.
    RuntimeLogEntry entry = extractLogEntry(this.selectionProvider.getSelection());

    String userDialogId = entry.getUserDialogId();
    if (userDialogId == null)
    {
      String msg = "Cannot open User Dialog. No User Dialog information available.";
      LOGGER.error(msg);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg);
      return;
    }

    IProcessModelVersion pmv = entry.getPmv();
    if (pmv == null)
    {
      String msg = "Cannot open User Dialog '" + userDialogId + "'. No project reference available.";
      LOGGER.error(msg);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg);
      return;
    }

    IUserDialog userDialog;
    try
    {
      // Searches by id within the project of the entry's process model version; a thrown
      // ResourceDataModelException and a null result both end up reported as not found.
      userDialog = IProjectUserDialogManager
              .of(pmv.project())
              .findUserDialog(userDialogId);
    }
    catch (ResourceDataModelException ex)
    {
      String msg = "Cannot open User Dialog '" + userDialogId + "'. User dialog not found.";
      LOGGER.error(msg, ex);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg, ex);
      return;
    }

    if (userDialog == null)
    {
      String msg = "Cannot open User Dialog '" + userDialogId + "'. User dialog not found.";
      LOGGER.error(msg);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg);
      return;
    }
    IFile panelFile = userDialog.getViewFile();
    if (panelFile == null)
    {
      String msg = "Cannot open User Dialog '" + userDialogId + "'. User dialog panel resource not found.";
      LOGGER.error(msg);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg);
      return;
    }
    try
    {
      // The editor id comes from the view technology registered for the dialog's view technology
      // id, so different panel kinds open in their own editors.
      IViewTechnologyDesignerUi viewTechnology = ViewTechnologyDesignerUiRegistry
              .getViewTechnology(userDialog.getViewTechnologyId());
      IDE.openEditor(this.workbenchPartSite.getPage(), panelFile, viewTechnology.getPreferredEditorId());
    }
    catch(PartInitException e)
    {
      String msg = "Cannot open User Dialog '" + userDialogId + "'. Open editor for User Dialog panel resource " +
              "\'" + panelFile + "\' failed.";
      LOGGER.error(msg, e);
      SwtCommonDialogs.openErrorDialog(detailView.getMainDialog(), "Error", msg, e);
    }
  }

  /**
   * Builds a text report from the entry's throwable together with the entry itself, and places it
   * on the system clipboard as plain text.
   */
  protected void copyPressed()
  {
    final RuntimeLogEntry entry = extractLogEntry(this.selectionProvider.getSelection());
    final String report = ErrorReport.create()
        .throwable(entry.getThrowable())
        .runtimeLogEntry(entry)
        .generate();
    Clipboard clipboard = new Clipboard(this.workbenchPartSite.getShell().getDisplay());
    try
    {
      clipboard.setContents(new Object[]{report}, new Transfer[]{TextTransfer.getInstance()});
    }
    finally
    {
      // The SWT Clipboard holds native resources, so it is disposed in finally even when
      // setContents throws.
      clipboard.dispose();
    }
  }

  protected void saveErrorReportPressed()
  {
    RuntimeLogEntry logEntry = extractLogEntry(this.selectionProvider.getSelection());
    // Only the throwable is passed here, so the saved report is built without the log entry
    // details that the copied one includes; ErrorReport.txt is the suggested file name.
    SaveErrorReportAction.saveErrorReport("Save Error Report",
            "ErrorReport.txt", logEntry.getThrowable());
  }

  private void gotoProcessPressed()
  {
    // The action reads the selection from the provider itself, so no entry is extracted here.
    new GoToProcessElementAction(this.workbenchPartSite, this.selectionProvider).run();
  }

  private static RuntimeLogEntry extractLogEntry(ISelection sel)
  {
    // Requires a StructuredSelection whose first element is a RuntimeLogEntry; any other selection
    // type throws ClassCastException, and an empty selection gives null, so every caller here
    // expects a non-empty selection.
    return (RuntimeLogEntry) ((StructuredSelection) sel).getFirstElement();
  }

  /**
   * A disposed view counts as closed, which matches the condition under which open() builds a
   * replacement view.
   */
  public boolean isAlreadyOpen()
  {
    if (detailView == null)
    {
      return false;
    }
    if (detailView.isDisposed())
    {
      return false;
    }
    // A live view whose main dialog is hidden also reports false.
    return detailView.getMainDialog().isVisible();
  }

  public void open()
  {
    // A live view is reused as it stands; only a disposed view gets a fresh view on the site's
    // display and new listeners.
    if (detailView == null || detailView.isDisposed())
    {
      detailView = new RuntimeLogDetailView(this.workbenchPartSite.getShell().getDisplay());
      setUpListeners(detailView);
    }
    // In both cases the view is loaded with the entry that is selected at the moment of the call.
    detailView.open(extractLogEntry(this.selectionProvider.getSelection()));
  }

  /**
   * Factory method to open dialog.
   */
  public static void openDialog(INavigate navigator,
          ISelectionProvider selectionProvider,
          IWorkbenchPartSite site)
  {
    // Each call creates a new control with its own view. Nothing is shared with earlier dialogs.
    RuntimeLogDetailViewControl myDialog = new RuntimeLogDetailViewControl(
            navigator, selectionProvider, site);
    // Opening straight away means the dialog shows the entry selected when the factory is called.
    myDialog.open();
  }
}
