/*
 * Drives the LTK refactoring that moves selected fields of a data class into a newly created
 * class. Every step reads the same DataClassCombineParameters, and so do the two changes and the
 * participants it creates. The refactoring is offered only for a non-empty selection on mutable
 * storage. The final check rejects it if any project in the current and dependent project set is
 * immutable. The change it builds first creates the new class and then replaces the moved fields
 * by a delegate field. Participants come from the extension point, and each one is initialized
 * with this processor and the same parameters.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.change.CreateDataClassChange;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.change.ReplaceFieldsByDelegateChange;
import ch.veltavan.ivy.designer.dataClasses.ui.refactor.CombineParticipant;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

/**
 * The processor for data class refactoring.<br>
 * This processor does combine the following steps:
 * <ol>
 * <li>Create a new data class</li>
 * <li>Remove all refactorable fields from the current class</li>
 * </ol>
 */
@SuppressWarnings("restriction")
public class DataClassCombineRefactoringProcessor extends RefactoringProcessor {

  /**
   * Shared with both child changes and with every participant, so all of them see the same
   * selection, target name and project.
   */
  private final DataClassCombineParameters parameters;

  /**
   * Set in checkFinalConditions; it is null until that check has run.
   */
  private Set<IIvyProject> involvedProjects;

  public DataClassCombineRefactoringProcessor(DataClassCombineParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public Object[] getElements() {
    List<IDataClassField> fieldsToExtract = parameters.getFieldsToExtract();
    return fieldsToExtract.toArray(new Object[fieldsToExtract.size()]);
  }

  @Override
  public String getIdentifier() {
    return DataClassCombineRefactoringProcessor.class.getName();
  }

  @Override
  public String getProcessorName() {
    return "DataClassExtractor";
  }

  @Override
  public boolean isApplicable() throws CoreException {
    // Both conditions must hold: an empty selection, or storage that reports itself immutable,
    // makes the refactoring unavailable.
    return parameters.getFieldsToExtract().isEmpty() == false
            && parameters.getDataClass().getStorage().isImmutable() == false;
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
          throws CoreException, OperationCanceledException {
    // No initial checks are made; the returned status is always empty, which LTK treats as OK.
    return new RefactoringStatus();
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws CoreException, OperationCanceledException {
    // The project set is stored for later use; the loop stops at the first immutable project and
    // reports it as an error, otherwise an empty status is returned.
    involvedProjects = parameters.getCurrentAndDependentProjects();
    for (IIvyProject project : involvedProjects) {
      if (project.isImmutable()) {
        return RefactoringStatus.createErrorStatus(
                "The involved project '" + project + "' is immutable and can therefore not be refactored.");
      }
    }
    return new RefactoringStatus();
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // Children of a CompositeChange are performed in the order they are added, so the new class
    // exists before the delegate field that uses its fully qualified name as a type is added.
    MonitoredCompositeChange extract = new MonitoredCompositeChange("Extract attributes into DataClass");
    extract.add(new CreateDataClassChange(parameters));
    extract.add(new ReplaceFieldsByDelegateChange(parameters));
    return extract;
  }

  /**
   * A composite change that reports progress for each child while the children collect their
   * validation data.
   */
  private static class MonitoredCompositeChange extends CompositeChange {

    public MonitoredCompositeChange(String name) {
      super(name);
    }

    @Override
    public void initializeValidationData(IProgressMonitor pm) {
      Change[] changes = getChildren();
      // The task gets one unit per child; with the two children added in createChange that is two
      // units, and each child gets a one-unit sub-monitor named after it.
      pm.beginTask("Evaluating workspace modifications", changes.length);
      for (Change change : changes) {
        pm.setTaskName("Collect modifications for change operation: " + change.getName());
        change.initializeValidationData(MonitorUtil.newSub(pm, 1));
        pm.worked(1);
      }
    }
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
          SharableParticipants sharedParticipants) throws CoreException {
    try {
      List<CombineParticipant> participants = IIvyExtensionPointManager.instance()
              .getExtensions(CombineParticipant.class);
      for (CombineParticipant participant : participants) {
        // Each participant receives this processor, no element and the shared parameters before it
        // is returned to LTK.
        participant.initialize(this, null, parameters);
      }
      return participants.toArray(i -> new RefactoringParticipant[i]);
    } catch (Exception ex) {
      // Any failure while looking up or initializing participants is rethrown as a CoreException,
      // which this method declares.
      throw EclipseUtil.createCoreException(ex);
    }
  }

}
