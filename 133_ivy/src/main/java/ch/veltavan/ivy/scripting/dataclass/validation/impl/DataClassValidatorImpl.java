/*
 * Validates a data class resource in four steps: namespace, class annotations, per-field checks
 * with dependency recording, and entity rules. The event entry point skips resources that are not
 * data classes. It then resolves the project, its data class manager and the data class, and
 * passes them to the direct overload. Each class-level message gets a location plus a path
 * attribute such as "#class.NAMESPACE", and each field message gets a path of the field name and
 * property.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClass;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.ivy.scripting.dataclass.validation.DataClassValidator;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;

import java.lang.annotation.ElementType;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class DataClassValidatorImpl extends AbstractIvyValidator implements DataClassValidator {

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor)
          throws Exception {
    IResource resource = event.getResource();
    if (!DataClassFileExtensions.isDataClass(resource)) {
      return;
    }

    Project project = ProjectMapper.from(event.getProject());
    IProjectDataClassManager dataClassManager = IProjectDataClassManager.of(project);

    // Opens 100 progress units. The overload later spends 33 on fields and 34 on an empty
    // sub-monitor, and ensureDone completes the rest.
    SubMonitor progress = MonitorUtil.begin(monitor, "Validate data class", 100);
    IDataClass dataClass = dataClassManager.getDataModelFor(resource);
    validate(dataClass, result, progress);
  }

  @Override
  public void validate(IDataClass dataClass, IvyValidationResult result, SubMonitor progress) {
    // The finally block completes the progress even when a step throws.
    try {
      validateNamespace(result, dataClass);
      validateAnnotations(result, dataClass);
      validateDataClass(result, dataClass, MonitorUtil.newSub(progress, 33));
      validateEntityClass(result, dataClass);
      // This sub-monitor does no work and only advances progress by 34 units.
      MonitorUtil.newSub(progress, 34);
    } finally {
      MonitorUtil.ensureDone(progress);
    }
  }

  private void validateNamespace(IvyValidationResult result, IDataClass dataClass) {
    if (!dataClass.hasValidNamespace()) {
      IvyValidationMessage message = result.addValidationError("The namespace ''{0}'' does not match the directory of the Data Class.", dataClass.getNamespace());
      message.setLocation(DataClassValidator.LOCATION_NS);
      message.setAttribute(PATH_ATTRIBUTE, path(DataClassValidator.LOCATION_NS));
    }
  }

  private void validateAnnotations(IvyValidationResult result, IDataClass dataClass) {
    // Requires the concrete DataClass implementation, because the type analyser is reached only
    // through it; any other IDataClass fails this cast.
    ITypeAnalyser typeAnalyser = ((DataClass)dataClass).getTypeAnalyzer();
    // Checked against ElementType.TYPE, so only annotations allowed on types, or without @Target,
    // pass.
    List<IvyValidationMessage> messages = new AnnotationValidator(dataClass.getAnnotations(), typeAnalyser, ElementType.TYPE).validate();
    messages.forEach(message -> {
      message.setLocation(LOCATION_ANNOTATION);
      message.setAttribute(PATH_ATTRIBUTE, path(LOCATION_ANNOTATION));
    });
    result.addValidationMessages(messages);
  }

  private String path(String location) {
    return CLASS_LEVEL_PATH + "." + location;
  }

  /**
   * Field positions are counted from 1. Example: the second field "name" with a result whose
   * property is P gets location "Field name, Position 2" and path "name.P". A dependency is
   * recorded for every field, whether or not it produced messages.
   */
  private void validateDataClass(IvyValidationResult result, IDataClass dataClass, IProgressMonitor monitor) {
    monitor = MonitorUtil.begin(monitor, "Validate data class fields from " + dataClass.getName(), 100);
    try {
      var fieldCounter = 0;
      var fields = dataClass.getFields();
      for (var field : fields) {
        fieldCounter = fieldCounter + 1;
        for (var validation : field.validate()) {
          String message = validation.message(field);
          IvyValidationMessage validationMessage = addValidationMessage(result, validation, message);
          String location = "Field " + field.getName() + ", Position " + fieldCounter;
          validationMessage.setLocation(location);
          validationMessage.setAttribute(PATH_ATTRIBUTE, field.getName() + "." + validation.validationKind().property().name());
        }
        addDependency(result, IProjectDataClassManager.of(dataClass.project()), field);
      }
    } finally {
      monitor.done();
    }
  }

  private IvyValidationMessage addValidationMessage(IvyValidationResult result,
          DataClassFieldValidationResult validation, String message) {
    IvyValidationMessage validationMessage;
    // Each severity is routed to the result's matching add method; an unmatched value throws
    // instead of returning null.
    switch(validation.severity()) {
      case INFO ->
        validationMessage = result.addValidationInfo(message);
      case WARNING ->
        validationMessage = result.addValidationWarning(message);
      case ERROR -> {
        validationMessage = result.addValidationError(message);
      }
      default ->
        throw new MatchException(null, null);}
    return validationMessage;
  }

  /**
   * Records the resource of the Java class behind a field's type in the result.
   */
  private void addDependency(IvyValidationResult result, IProjectDataClassManager dataClassManager,
          IDataClassField field) {
    String typeName = field.getType();
    // A field typed as its own data class is skipped, so the class is not recorded as depending on
    // itself.
    if (field.getDataClass().getName().equals(typeName)) {
      return;
    }

    IIvyClass<?> ivyClassForName = dataClassManager.getIvyScriptClassRepository().getIvyClassForName(typeName);
    // For list types the element class is used instead. Example: a List of Address records the
    // resource of Address.
    if (ivyClassForName instanceof IJavaListClass) {
      ivyClassForName = ((IJavaListClass<?,?>)ivyClassForName).getMemberClass();
    }
    if (ivyClassForName == null) {
      return;
    }
    try {
      IResource classResource = JavaConfigurationNavigationUtil.getResourceOfClass(ivyClassForName.getJavaClass());
      if (classResource != null) {
        result.addDependency(classResource);
      }
    } catch (NoClassDefFoundError | ExceptionInInitializerError ex) {
      //ignore
    }
  }

  /**
   * Applies only to entity classes and counts only persistent fields.
   */
  private void validateEntityClass(IvyValidationResult result, IDataClass dataClass) {
    if (!dataClass.isEntityClass()) {
      return;
    }
    int idFieldsCounter = 0;
    int listFieldsCounter = 0;
    int collectionFieldsCounter = 0;
    List<? extends IDataClassField> fields = dataClass.getFields();
    var typeAnalyser = ((DataClass)dataClass).getTypeAnalyzer();
    for (var field : fields) {
      if (field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
        if (field.hasModifier(DataClassFieldModifier.ID)) {
          ++idFieldsCounter;
        }

        // A type that cannot be loaded yields null and is counted as neither a List nor a
        // Collection.
        Class<?> typeClass = typeAnalyser.loadJavaClass(field.getType());

        if (typeClass != null && List.class.isAssignableFrom(typeClass)) {
          ++listFieldsCounter;
        }

        // A List also counts here, since List extends Collection.
        if (typeClass != null && Collection.class.isAssignableFrom(typeClass)) {
          ++collectionFieldsCounter;
        }
      }
    }
    // Raised when no persistent field carries ID.
    if (idFieldsCounter <= 0) {
      IvyValidationMessage problem = result.addValidationError("An Entity Class must have exactly one Attribute with the database field property 'ID'.");
      problem.setLocation(dataClass.getName());
      problem.setAttribute(DataClassValidator.PATH_ATTRIBUTE, DataClassValidator.CLASS_LEVEL_PATH);
    }
    // Example: persistent fields of types List and Set give 2 collections and 1 list, which is an
    // error. Two Sets give no lists, and a single List gives only 1 collection, so neither is
    // reported.
    if (collectionFieldsCounter > 1 && listFieldsCounter > 0) {
      IvyValidationMessage problem = result.addValidationError("An Entity Class must not have more than one Attribute which represents a Collection (e.g. 'List'). You can replace the types of the affected Attributes with 'Set'.");
      problem.setLocation(dataClass.getName());
      problem.setAttribute(DataClassValidator.PATH_ATTRIBUTE, DataClassValidator.CLASS_LEVEL_PATH);
    }
  }

}
