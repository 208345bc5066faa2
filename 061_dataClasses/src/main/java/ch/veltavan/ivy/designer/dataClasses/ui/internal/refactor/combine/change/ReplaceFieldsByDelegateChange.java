/*
 * Performs the second half of the combine refactoring on the source class. It removes each
 * selected field, adds one field named by getCombinedDataClassFieldName, and types that field with
 * the combine class's fully qualified name. The new field is marked persistent if any removed
 * field was persistent. It gets a one-to-one association when the source is an entity class. The
 * class is then saved once. Its name lists the moved fields with their types, and its modified
 * element is the source class's resource.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.change;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor.DataClassCombineParameters;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Replaces the fields which should be part of the new data class by a
 * delegation field pointing to the extracted data class.
 */
@SuppressWarnings("restriction")
public class ReplaceFieldsByDelegateChange extends Change {

  private final DataClassCombineParameters parameters;

  public ReplaceFieldsByDelegateChange(DataClassCombineParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException {
    try {
      IDataClass refactorableClass = parameters.getDataClass();
      // All selected fields are removed before the delegate field is added; the single save
      // afterwards writes both steps together.
      for (IDataClassField moveCandidate : parameters.getFieldsToExtract()) {
        refactorableClass.removeField(moveCandidate);
      }
      createDelegateField(refactorableClass);
      refactorableClass.save();
    } catch (ResourceDataModelException ex) {
      throw EclipseUtil.createCoreException(ex);
    }
    return new NullChange("should be an undo operation!");
  }

  private void createDelegateField(IDataClass refactorableClass) {
    IDataClassField delegateField = refactorableClass.addField(parameters.getCombinedDataClassFieldName(),
            parameters.getFullQualifiedNameOfCombineClass());
    // For example, moving a persistent field a and a non-persistent field b gives a persistent
    // delegate field.
    if (wasPersistentFieldExtracted()) {
      delegateField.addModifier(DataClassFieldModifier.PERSISTENT);
    }
    // The cast relies on addField of an entity class returning an IEntityClassField.
    if (parameters.getDataClass().isEntityClass()) {
      ((IEntityClassField) delegateField).setAssociation(EntityClassFieldAssociation.ONE_TO_ONE);
    }
  }

  /**
   * Returns true at the first persistent field found; an empty selection yields false.
   */
  private boolean wasPersistentFieldExtracted() {
    for (IDataClassField moveCandidate : parameters.getFieldsToExtract()) {
      if (moveCandidate.hasModifier(DataClassFieldModifier.PERSISTENT)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    return new RefactoringStatus();
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm) {}

  @Override
  public String getName() {
    // For example, fields name:String and age:Integer combined into 'Person' give "Move fields
    // (name:String, age:Integer) into 'Person' and create delegator field."
    ArrayList<String> fieldDescriptions = new ArrayList<>();
    for (IDataClassField field : parameters.getFieldsToExtract()) {
      fieldDescriptions.add(field.getName() + ":" + field.getType());
    }
    return "Move fields (" + StringUtils.join(fieldDescriptions, ", ") + ") into '"
            + parameters.getCombinedDataClassName() + "' and create delegator field.";
  }

  @Override
  public Object getModifiedElement() {
    // The source class's resource is reported as the element this change modifies.
    return parameters.getDataClass().getResource();
  }

}
