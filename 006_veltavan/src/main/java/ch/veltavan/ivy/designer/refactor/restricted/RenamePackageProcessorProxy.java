/*
 * Subclasses the JDT package rename processor, declaring its rename steps as public overrides that
 * only call the superclass, and always renames subpackages too. It can be built from a package
 * fragment or from a compilation unit, where the folder holding the unit gives the package.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenamePackageProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class RenamePackageProcessorProxy extends RenamePackageProcessor
{
  public RenamePackageProcessorProxy(IPackageFragment fragment)
  {
    super(fragment);
    // Subpackage renaming is switched on for both constructors, because the unit-based one
    // delegates here.
    super.setRenameSubpackages(true);
  }

  public RenamePackageProcessorProxy(ICompilationUnit javaUnit) throws JavaModelException
  {
    // The package is the fragment whose path equals the parent folder of the unit's resource,
    // looked up in the unit's own Java project.
    this(javaUnit.getJavaProject().findPackageFragment(javaUnit.getResource().getParent().getFullPath()));
  }

  @Override
  public void setNewElementName(String newName)
  {
    super.setNewElementName(newName);
  }

  @Override
  public void setUpdateReferences(boolean update)
  {
    super.setUpdateReferences(update);
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException
  {
    return super.checkInitialConditions(pm);
  }

  @Override
  public Change createChange(IProgressMonitor monitor) throws CoreException
  {
    return super.createChange(monitor);
  }

  @Override
  public RefactoringStatus doCheckFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException
  {
    return super.doCheckFinalConditions(pm, context);
  }
}
