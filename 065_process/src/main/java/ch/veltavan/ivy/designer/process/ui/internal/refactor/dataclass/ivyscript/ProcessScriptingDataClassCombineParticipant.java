/*
 * Adds process script updates to the data class combine refactoring. Its change is a
 * `ProcessScriptAttributeChange` built from the participant's parameters, which rewrites ivyScript
 * in the process files of all affected projects.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.ivy.designer.dataClasses.ui.refactor.CombineParticipant;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;

public class ProcessScriptingDataClassCombineParticipant extends CombineParticipant {

  @Override
  public String getName() {
    return "Process Script Pariticipant for Data Class Combine Refactoring";
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new ProcessScriptAttributeChange(getParameters());
  }

}
