/*
 * Deletes one or more data classes through the generic delete processor and warns about process
 * files that still mention them. The constructor passes the base both the classes and their
 * qualified names. searchBrokenReferences extends the base's result with process files found by a
 * regex search through dependent projects, converted by BrokenReferenceConverter with the verb
 * deleted. Data model failures during precondition checks are logged and turned into a fatal
 * status instead of being thrown.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmDeleteRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class DataClassDeleteRefactoringProcessor extends AbstractRdmDeleteRefactoringProcessor<IDataClass>
{

  private static final Logger LOGGER = Logger.getPackageLogger(DataClassMoveRefactoringProcessor.class);
  
  public DataClassDeleteRefactoringProcessor(List<IDataClass> dataClassesToDelete) 
  {
    super(dataClassesToDelete, getNamesOf(dataClassesToDelete));
  }

  /**
   * Collects getName of each class in input order; an empty input gives an empty list.
   */
  private static List<String> getNamesOf(List<IDataClass> dataClassesToDelete)
  {
    List<String> identifiers = new ArrayList<>();
    for (IDataClass dataClass : dataClassesToDelete)
    {
      identifiers.add(dataClass.getName());
    }
    return identifiers;
  }    
  
  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
          OperationCanceledException
  {
    // Twenty units are begun but only ten go to the base check; pm.done in finally completes the
    // rest.
    pm = MonitorUtil.begin(pm, "Checking Data class refactoring preconditions", 20);
    RefactoringStatus status = new RefactoringStatus();
    try
    {
      status.merge(super.checkInitialConditions(MonitorUtil.newSub(pm, 10)));
    }
    catch (ResourceDataModelException ex)
    {
      // The failure is logged, and the check returns a fatal status holding the exception message.
      LOGGER.error("Error while checking initial conditions of data class delete refactoring", ex);
      status.merge(RefactoringStatus.createFatalErrorStatus(
              "Error while checking initial conditions of data class delete refactoring:" + ex.getMessage()));
      return status;
    }
    finally
    {
      pm.done();
    }
    return status;
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    Set<IBrokenReference> warnings = super.searchBrokenReferences();
    // Adds one entry per matching process file to the base's set, in place.
    BrokenReferenceConverter.convertToBrokenProcessReferences(warnings, getBrokenProcessFiles(), "deleted");
    return warnings;
  }

  private List<IFile> getBrokenProcessFiles()
  {
    // The pattern is built from the base's identifier and searched as text in *.p.json files of
    // the class's project and projects depending on it.
    Pattern matcherPattern = UpdateDataClassReferenceInFileChange.createMatcherPattern(getRdmIdentifier());
    return RefactorUtil.searchReferencesThroughDependentProjects(getResourceDataModel().project(), matcherPattern.toString(),
            "*.p.json", true);
  }    
}
