/*
 * Hooks Java code into the data class combine refactoring. The participant returns a fixed display
 * name. For its change it passes the combine parameters to a new JavaReferenceChange, which
 * prefixes each Java reference it finds to the extracted fields' getters and setters with the
 * combined field's getter.
 */
package ch.veltavan.ivy.designer.java.refactor.internal.dataclass;

import ch.veltavan.ivy.designer.dataClasses.ui.refactor.CombineParticipant;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;

public class JavaDataClassCombineParticipant extends CombineParticipant
{

  @Override
  public String getName()
  {
    return "Java Pariticipant for Data Class Combine Refactoring";
  }
  
  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    return new JavaReferenceChange(getParameters());
  }  

}
