/*
 * Adds process scripts to the data class combine refactoring: when the refactoring builds its
 * changes, this participant contributes a ProcessScriptAttributeChange built from the combine
 * parameters.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.AbstractDataClassCombineParticipant;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript.ProcessScriptAttributeChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;

public class ProcessScriptingDataClassCombineParticipant extends AbstractDataClassCombineParticipant
{
  @Override
  public String getName()
  {
    return "Process Script Pariticipant for Data Class Combine Refactoring";
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // A new change is created on each call and carries the parameters held by the base
    // participant.
    return new ProcessScriptAttributeChange(getParameters());
  }
}
