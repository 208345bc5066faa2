/*
 * Opens a detail view for the runtime log entry selected in the given selection provider. The
 * action is enabled only while the first selected element is a runtime log entry. run re-checks
 * the selection and then opens a detail control that is created once in the constructor with the
 * same provider. changeEntryToNewSelectionIfAlreadyOpen lets a caller refresh a detail view that
 * is already open without opening a new one.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogDetailViewControl;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLogView;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search2.internal.ui.basic.views.INavigate;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ShowDetailAction extends SelectionProviderAction
{
  private final static Logger LOGGER = Logger.getPackageLogger(ShowDetailAction.class);
  /**
   * One control per action instance; every run reopens this same control.
   */
  private RuntimeLogDetailViewControl fDetailsDialogControl = null;

  public ShowDetailAction(RuntimeLogView _runtimeLogView, ISelectionProvider _provider, INavigate _navigator)
  {
    super(_provider, "Show detail ...");
    setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get(_runtimeLogView.getSite().getShell().getDisplay())
            .getSearch(Size.SIZE_16)));
    setToolTipText("Show detail ...");
    setEnabled(false);
    fDetailsDialogControl = new RuntimeLogDetailViewControl(_navigator, _provider, _runtimeLogView.getSite());
  }

  @Override
  public void selectionChanged(IStructuredSelection selection)
  {
    // The cast assumes the provider delivers StructuredSelection instances.
    Object selectedObj = ((StructuredSelection)selection).getFirstElement();
    setEnabled(selectedObj instanceof RuntimeLogEntry);
  }
  
  @Override
  public void run()
  {
    try
    {
      // get structured selection
      ISelection selection = getSelection();
      // Re-checked here because run can be reached without a prior selectionChanged, for example
      // through changeEntryToNewSelectionIfAlreadyOpen.
      if ((selection == null) || (selection.isEmpty()) || !(selection instanceof StructuredSelection))
      {
        return;
      }
  
      Object selectedObj = ((StructuredSelection)selection).getFirstElement();
      if (!(selectedObj instanceof RuntimeLogEntry))
      {
        return;
      }
  
      // detail view
      fDetailsDialogControl.open();
    }
    catch (Exception ex)
    {
      // Failures are logged and swallowed, so a broken detail view never propagates out of the
      // menu or toolbar.
      LOGGER.error("Runtime log details could not be displayed!", ex);
    }
  }


  @Override
  public void runWithEvent(Event event)
  {
    // The event is ignored, so keyboard, menu and toolbar triggers all behave the same way.
    run();
  }

  public void changeEntryToNewSelectionIfAlreadyOpen()
  {
    // Does nothing while the detail view is closed, so a selection change never opens it on its
    // own.
    if (fDetailsDialogControl.isAlreadyOpen())
    {
      run();
    } 
  }

}
