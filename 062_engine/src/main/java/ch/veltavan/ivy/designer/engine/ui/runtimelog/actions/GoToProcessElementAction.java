/*
 * A selection-driven action that opens the process editor at the process element referenced by the
 * selected runtime log entry. It resolves the entry's process model version and element id to a
 * process in the project data model, then to its file resource. Every lookup that yields nothing
 * ends run silently, with no message.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.ide.process.ui.editor.IProcessEditor;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.runtime.log.RuntimeLogEntry;
import ch.veltavan.swt.icons.IconFactory;

import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.SelectionProviderAction;

public class GoToProcessElementAction extends SelectionProviderAction
{
  private final IWorkbenchPartSite workbenchPartSite;

  public GoToProcessElementAction(IWorkbenchPartSite workbenchPartSite, ISelectionProvider selecitonProvider)
  {
    super(selecitonProvider, "Goto process element");
    setImageDescriptor(ImageDescriptor.createFromImage(IconFactory.get().getElementInto(Size.SIZE_16)));
    setToolTipText("Goto process element");
    this.workbenchPartSite = workbenchPartSite;
    // Starts disabled; selectionChanged enables it once something is selected.
    setEnabled(false);
  }

  @Override
  public void selectionChanged(IStructuredSelection selection)
  {
    setEnabled(!selection.isEmpty());
  }

  @Override
  public void run()
  {
    // Only the first selected element is used, even when several entries are selected.
    RuntimeLogEntry entry = (RuntimeLogEntry)getStructuredSelection().getFirstElement();
    if (entry == null)
    {
      return;
    }

    IProcessModelVersion pmv = entry.getPmv();
    if (pmv == null)
    {
      return;
    }

    // A blank element string yields an empty Optional and stops here. Otherwise the string is
    // parsed into a PID.
    Optional<PID> pid = Optional.of(entry.getProcessElement())
            .filter(Predicate.not(String::isBlank))
            .map(PID::of);
    if (pid.isEmpty())
    {
      return;
    }

    // The process is looked up by the PID's process GUID in the data model belonging to the
    // entry's own process model version.
    IProcess processRdm = IProcessManager.instance().getProjectDataModelFor(pmv)
            .findProcess(pid.get().getProcessGuid(), true);
    if (processRdm == null)
    {
      return;
    }

    IFile ivyProcessResource = (IFile)processRdm.getResource();
    if (ivyProcessResource == null)
    {
      return;
    }

    // The raw PID is passed along with the file, so the editor is opened at that element and not
    // just at the process.
    IProcessEditor.openProcessEditor(workbenchPartSite, ivyProcessResource, pid.get().getRawPid());
  }
}
