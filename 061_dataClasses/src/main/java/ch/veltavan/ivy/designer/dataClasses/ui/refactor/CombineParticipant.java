/*
 * Base for participants in the data class combine refactoring. It accepts any element and keeps
 * the combine arguments handed over by the refactoring framework. It reports no condition
 * problems, so subclasses only add their own changes and read the parameters through
 * getParameters.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.refactor;

import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;

public abstract class CombineParticipant extends RefactoringParticipant
{
  private DataClassCombineParameters parameters;

  @Override
  protected boolean initialize(Object element)
  {
    return true;
  }

  @Override
  protected void initialize(RefactoringArguments arguments)
  {
    // Throws ClassCastException if the framework passes arguments of another type.
    parameters = (DataClassCombineParameters) arguments;
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws OperationCanceledException
  {
    return new RefactoringStatus();
  }

  public final DataClassCombineParameters getParameters()
  {
    return parameters;
  }

}
