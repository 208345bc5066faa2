/*
 * Wraps a rename processor for one compilation unit and passes each call straight to it, exposing
 * only the steps a caller needs: set the new name and whether references are updated, check
 * initial conditions, check final conditions, then create the change.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameCompilationUnitProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class RenameCompilationUnitProcessorAdapter
{
  private RenameCompilationUnitProcessor fAdaptedProcessor;

  public RenameCompilationUnitProcessorAdapter(ICompilationUnit unit) throws CoreException
  {
    // One processor is created per adapter and bound to the given unit; a CoreException from its
    // creation propagates out of the constructor.
    fAdaptedProcessor = new RenameCompilationUnitProcessor(unit);
  }

  public void setNewElementName(String newName)
  {
    fAdaptedProcessor.setNewElementName(newName);
  }

  public void setUpdateReferences(boolean update)
  {
    fAdaptedProcessor.setUpdateReferences(update);
  }

  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException
  {
    return fAdaptedProcessor.checkInitialConditions(pm);
  }

  public Change createChange(IProgressMonitor monitor) throws CoreException
  {
    return fAdaptedProcessor.createChange(monitor);
  }

  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException
  {
    return fAdaptedProcessor.checkFinalConditions(pm, context);
  }

  public ICompilationUnit getCompilationUnit()
  {
    // Assumes the processor reports the unit as its first element; an empty element array would
    // throw ArrayIndexOutOfBoundsException.
    return (ICompilationUnit) fAdaptedProcessor.getElements()[0];
  }
}
