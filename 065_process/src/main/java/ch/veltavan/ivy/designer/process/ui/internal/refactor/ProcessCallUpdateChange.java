/*
 * Rewrites the process call elements in one process file so they point to a renamed or moved
 * process, as one LTK change. updateReferences edits the loaded process model and reports whether
 * anything changed. createUndo builds the same change with the old and new references swapped.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateReferenceInRdmChange;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Tries to update all process calls which are referencing the changed process.
 *
 */
public class ProcessCallUpdateChange extends UpdateReferenceInRdmChange<IProcess>
{

  /**
   * @param process the process file which references should be modified
   * @param oldProcess the old fully qualified process.
   * @param newProcess the new fully qualified process.
   */
  public ProcessCallUpdateChange(IFile process, String oldProcess, String newProcess)
  {
    super("Update process calls in '" + process.getName() + "'", process, oldProcess, newProcess);
  }

  @Override
  protected boolean updateReferences(IProcess process)
  {
    boolean dirty = false;
    // The matching callers are collected into a list before any of them is edited, so the model
    // search is not walked while call targets are being replaced. Callers without a call target
    // are skipped.
    List<ProcessCaller> callers = process.getModel().search().type(ProcessCaller.class).findDeep().stream()
            .filter(caller -> caller.getCallTarget() != null && 
                    caller.getCallTarget().getProcessName().getName().equals(getOldReference()))
            .collect(Collectors.toList());
    for (ProcessCaller caller : callers)
    {
      // Only the process name is replaced: the new target keeps the caller's existing signature.
      ProcessCallSignature newSignature = new ProcessCallSignature(
              ProcessName.fromQualifiedName(getNewReference()), 
              caller.getCallTarget().getSignature());
      caller.setCallTarget(newSignature);
      dirty = true;
    }
    // True as soon as one caller was rewritten; false means no caller referenced the old process.
    return dirty;
  }

  @Override
  protected Change createUndo()
  {
    return new ProcessCallUpdateChange((IFile) getModifiedResource(), getNewReference(), getOldReference());
  }

}
