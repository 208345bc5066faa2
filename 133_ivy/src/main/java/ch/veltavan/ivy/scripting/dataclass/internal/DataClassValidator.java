/*
 * Checks one data class resource and writes problems and dependencies into the validation result.
 * validate loads the data class model for the event's resource and then runs three checks in
 * order. First, the namespace must match the folder path. Second, each field's own validation
 * results become warnings or errors located by field name and position. Third, entity classes get
 * extra rules on Id and collection fields. While walking the fields, it also records a dependency
 * on the workspace resource of each field's type.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.validation.Severity;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class DataClassValidator extends AbstractIvyValidator
{
  /**
   * This location marker is attached to namespace errors in place of a field location.
   */
  public static final String LOCATION_NS = "#namespace";

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    IProjectDataClassManager dataClassManager = DataClassNavigationUtil.getProjectDataClassManager(event.getProject());
    // The 100 work units are split into 33 for loading the model, 33 for the field checks and 34
    // marked after the entity check.
    monitor = MonitorUtil.begin(monitor, "Validate data class", 100);
    try
    {
      IResource resource = event.getResource();
      // The returned model is cast, so the resource is expected to describe a data class.
      IDataClass dataClass = (IDataClass)dataClassManager.getDataModelFor(resource, MonitorUtil.newSub(monitor, 33));
      validateNamespace(result, dataClass);
      validateDataClass(result, dataClass, dataClassManager, MonitorUtil.newSub(monitor, 33));
      validateEntityClass(result, dataClass);
      monitor.worked(34);
    }
    finally
    {
      monitor.done();
    }    
  }

  private void validateNamespace(IvyValidationResult result, IDataClass dataClass)
  {
    if (!dataClass.hasValidNamespace())
    {
      IvyValidationMessage message = result.addValidationError("The namespace ''{0}'' is invalid as it does not match the folder path of the DataClass.", dataClass.getNamespace());
      message.setLocation(LOCATION_NS);
    }
  }

  private void validateDataClass(IvyValidationResult result, IDataClass dataClass, IProjectDataClassManager dataClassManager, IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, "Validate data class fields from "+dataClass.getName(), 100);
    try
    {
      // The counter is incremented before any message is built, so positions are 1-based.
      int fieldCounter = 0;
      List<? extends IDataClassField> fields = dataClass.getFields();
      for (IDataClassField field : fields)
      {
        fieldCounter++;
        for (DataClassFieldValidationResult validation : field.validate())
        {
          String message = validation.message(field);
          IvyValidationMessage validationMessage = addValidationMessage(result, validation, message);
          // For example, the third field named age gets the location "Field age, Position 3".
          String location = "Field " + field.getName() + ", Position "+ fieldCounter;
          validationMessage.setLocation(location);
        }
        // The dependency is added for every field, whether or not its validation produced
        // messages.
        addDependency(result, dataClassManager, field);
      }
    }
    finally
    {
      monitor.done();
    }
  }

  private IvyValidationMessage addValidationMessage(IvyValidationResult result, 
          DataClassFieldValidationResult validation, String message)
  {
    // Only WARNING maps to a warning; every other severity is reported as an error.
    if (validation.severity() == Severity.WARNING)
    {
      return result.addValidationWarning(message);
    }
    else
    {
      return result.addValidationError(message);
    }
  }

  private void addDependency(IvyValidationResult result, IProjectDataClassManager dataClassManager, IDataClassField field)
  {
    String typeName = field.getType();
    // A field typed with its own data class would otherwise add a dependency on itself.
    if (field.getDataClass().getName().equals(typeName)) 
    {
      return; // do not need to set dependency to class of this data class (itself)
    }
    IIvyClass<?> ivyClassForName = dataClassManager.getIvyScriptClassRepository().getIvyClassForName(typeName);
    // For list types, the dependency goes to the element class rather than to the list wrapper.
    if (ivyClassForName instanceof IJavaListClass)
    {
      ivyClassForName = ((IJavaListClass)ivyClassForName).getMemberClass();
    }
    if (ivyClassForName != null)
    {
      // A dependency is recorded only when the type resolves to a class that has a resource.
      IResource classResource = JavaConfigurationNavigationUtil.getResourceOfClass(ivyClassForName.getJavaClass());
      if (classResource != null)
      {
        result.addDependency(classResource);
      }
    }
  }  

  private void validateEntityClass(IvyValidationResult result, IDataClass dataClass)
  {
    if (!dataClass.isEntityClass())
    {
      return;
    }
    int idFieldsCounter = 0;
    int listFieldsCounter = 0;
    int collectionFieldsCounter = 0;
    List<? extends IDataClassField> fields = dataClass.getFields();
    // This cast throws ClassCastException if the data class is some other IDataClass
    // implementation.
    ITypeAnalyser typeAnalyser = ((DataClass)dataClass).getTypeAnalyzer();
    for (IDataClassField field : fields)
    {
      // Only persistent fields count; non-persistent Id or collection fields are ignored here.
      if (field.hasModifier(DataClassFieldModifier.PERSISTENT))
      {
        if (field.hasModifier(DataClassFieldModifier.ID))
        {
          idFieldsCounter++;
        }
        // If the type cannot be loaded, typeClass is null and the field counts as neither list nor
        // collection.
        Class<?> typeClass = typeAnalyser.loadJavaClass(field.getType());
        if (typeClass != null && List.class.isAssignableFrom(typeClass))
        {
          listFieldsCounter++;
        }
        if (typeClass != null && Collection.class.isAssignableFrom(typeClass))
        {
          collectionFieldsCounter++;
        }
      }
    }
    // The error is raised only when no persistent field carries the ID modifier.
    if (idFieldsCounter <= 0)
    {
      String message = "An entity class needs exactly one 'Id' field.";
      IvyValidationMessage problem = result.addValidationError(message);
      problem.setLocation(dataClass.getName());
    }
    // Since every List is also a Collection, listFieldsCounter never exceeds
    // collectionFieldsCounter. Fields List and Set give 1 and 2, which is an error; two Sets give
    // 0 and 2, which passes; a single List gives 1 and 1, which also passes.
    if (collectionFieldsCounter > 1 && listFieldsCounter > 0)
    {
      String message = "If an entity class has more than one collection you have to use 'Set' instead of 'List' as type.";
      IvyValidationMessage problem = result.addValidationError(message);
      problem.setLocation(dataClass.getName());
    }
  }
}
