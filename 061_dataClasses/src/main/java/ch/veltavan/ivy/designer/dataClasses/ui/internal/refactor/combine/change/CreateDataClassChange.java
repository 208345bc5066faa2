/*
 * Performs the first half of the combine refactoring by creating the target class in the
 * parameters' project under the fully qualified combine class name. The new class is an entity
 * class when the source class is one, and a plain data class otherwise. For each selected field it
 * copies the name, type, comment and every modifier, then saves the new class once. It declares no
 * validation checks, and it reports no single modified element.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.change;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Creates the new data class into which the fields have to be extracted into.
 */
@SuppressWarnings("restriction")
public class CreateDataClassChange extends Change {

  private final DataClassCombineParameters parameters;

  public CreateDataClassChange(DataClassCombineParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    try {
      IDataClass extractedDataClass = createExtractedDataClass();
      // Fields are added in the order returned by getFieldsToExtract, so the new class keeps the
      // selection's order.
      for (IDataClassField moveCandidate : parameters.getFieldsToExtract()) {
        IDataClassField movedField = extractedDataClass.addField(moveCandidate.getName(),
                moveCandidate.getType());
        movedField.setComment(moveCandidate.getComment());
        for (DataClassFieldModifier modifier : moveCandidate.getModifiers()) {
          movedField.addModifier(modifier);
        }
      }
      // One save after all fields are added writes the complete class at once.
      extractedDataClass.save();
    } catch (ResourceDataModelException ex) {
      // Model failures are wrapped in a CoreException, since perform may only declare that
      // exception type.
      throw EclipseUtil.createCoreException(ex);
    }
    return new NullChange("should be an undo operation!");
  }

  /**
   * The class kind follows the source class: an entity source produces an entity class, which the
   * delegate field change relies on when it sets a one-to-one association.
   */
  private IDataClass createExtractedDataClass() throws ResourceDataModelException {
    IProjectDataClassManager dataClassManager = IProjectDataClassManager.of(parameters.getProject().project());
    String fqName = parameters.getFullQualifiedNameOfCombineClass();

    if (parameters.getDataClass().isEntityClass()) {
      return dataClassManager.createEntityClass(fqName);
    } else {
      return dataClassManager.createDataClass(fqName);
    }
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    // No preconditions are checked here, so the change is always reported valid.
    return new RefactoringStatus();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {}

  @Override
  public String getName() {
    return "Create Data Class '" + parameters.getCombinedDataClassName() + "'";
  }

  @Override
  public Object getModifiedElement() {
    // No modified element is reported for the created class.
    return null;
  }

}
