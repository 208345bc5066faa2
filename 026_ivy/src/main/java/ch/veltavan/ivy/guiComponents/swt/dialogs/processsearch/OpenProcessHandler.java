/*
 * Command handler that lets the user pick a process from all Ivy projects in a search dialog and
 * opens the pick in an editor. It returns the opened process, or null when there is no active
 * shell or the dialog is cancelled.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

public class OpenProcessHandler extends AbstractHandler
{

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
    if (shell == null)
    {
      return null;
    }

    // No empty entry and no processes from required projects; overriding subprocesses are
    // included. showSelectedProjectElements keeps whatever value the filter starts with.
    ProcessSearchDialog.ProcessSearchFilter filter = new ProcessSearchDialog.ProcessSearchFilter();
    filter.showEmptyEntry = false;
    filter.showRequiredProjectElements = false;
    filter.showOverridingSubProcesses = true;

    List<IIvyProject> ivyProjects = IvyProjectUtil.getIvyProjectManager().getIvyProjects();

    SelectionResult<IProcess> selectionResult = ProcessSearchDialog.create(shell, ivyProjects)
            .filter(filter)
            .title("Open Process")
            .open();

    if (selectionResult.isCancel())
    {
      return null;
    }

    IProcess process = selectionResult.getSelection();
    EclipseUiUtil.openEditor(process);
    return process;
  }

}
