/*
 * Base for participants in a data class combine refactoring. It accepts any element and keeps the
 * refactoring arguments as DataClassCombineParameters for subclasses to read. By default it
 * reports no conditions.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringArguments;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;

public abstract class AbstractDataClassCombineParticipant extends RefactoringParticipant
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
    // Throws ClassCastException for any other argument type. getParameters returns null until this
    // has run.
    parameters = (DataClassCombineParameters) arguments;
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws OperationCanceledException
  {
    // Subclasses that override nothing add no errors or warnings.
    return new RefactoringStatus();
  }

  protected final DataClassCombineParameters getParameters()
  {
    return parameters;
  }
}
