/*
 * Runs project validation for data classes and returns the collected messages, either for every
 * data model of the project or for one given data class. Each call creates a fresh Validator that
 * holds the context and its own result builder, so no state survives between calls. For each data
 * class the namespace is always checked; the annotation, field and entity checks run only when the
 * context has a Java index. Messages are keyed by a path, which is a field name or
 * CLASS_LEVEL_PATH, and optionally by a location such as LOCATION_NS or LOCATION_ANNOTATION.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.error;
import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.info;
import static ch.veltavan.ivy.project.validation.ProjectValidatorResult.Message.warn;

import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.project.validation.ProjectValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.lang.annotation.ElementType;
import java.util.List;

public class DataClassProjectValidator implements ProjectValidator<IDataClass> {

  /**
   * Used in place of a field name as the path of messages about the whole class.
   */
  public static String CLASS_LEVEL_PATH = "#class";
  public static String LOCATION_NS = "NAMESPACE";
  public static String LOCATION_ANNOTATION = "ANNOTATION";

  @Override
  public String id() {
    return "dataclass";
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx) {
    return new Validator(ctx).validate();
  }

  @Override
  public ProjectValidatorResult validate(ProjectValidatorContext ctx, IDataClass data) {
    return new Validator(ctx).validate(data);
  }

  private static class Validator {
    private final ProjectValidatorContext ctx;
    private final ProjectValidatorResult.ResultBuilder result;

    private Validator(ProjectValidatorContext ctx) {
      this.ctx = ctx;
      this.result = ProjectValidatorResult.create();
    }

    private ProjectValidatorResult validate() {
      IProjectDataClassManager.of(ctx.project())
      .getAllDataModels()
      .forEach(this::validateRdm);
      return result.toResult();
    }

    private ProjectValidatorResult validate(IDataClass dataclassConfig) {
      validateRdm(dataclassConfig);
      return result.toResult();
    }

    public void validateRdm(IDataClass rdm) {
      // The class's resource URI is given to the builder before any check adds a message for this
      // class.
      result.file(rdm.resource().uri());
      validateNamespace(rdm);
      
      // Without a Java index, types cannot be resolved, so only the namespace result is kept.
      if (ctx.javaIndex() == null) { // do not validate against missing index
        return;
      }
      
      validateAnnotations(rdm);
      validateDataClass(rdm);
      validateEntityClass(rdm);
    }

    private void validateNamespace(IDataClass dataClass) {
      if(!dataClass.hasValidNamespace()) {
        var msg = error(CLASS_LEVEL_PATH, LOCATION_NS)
            .text("The namespace '" + dataClass.getNamespace() + "' does not match the directory of the Data Class.");
        result.add(msg);
      }
    }
    
    private void validateAnnotations(IDataClass dataClass) {
      var typeAnalyser = ITypeAnalyser.of(ctx.javaIndex());
      // ElementType.TYPE is passed because these annotations sit on the class itself, so any
      // annotation whose @Target excludes TYPE is reported.
      var messages = new AnnotationValidator(dataClass.getAnnotations(), typeAnalyser, ElementType.TYPE).validate();
      messages.forEach(message -> 
      {
        // AnnotationValidator produces only ERROR and WARN results. Each becomes a class-level
        // message at LOCATION_ANNOTATION with the same severity.
        if (Severity.ERROR.equals(message.severity())) {
          var msg = error(CLASS_LEVEL_PATH, LOCATION_ANNOTATION).text(message.text());
          result.add(msg);
        }

        if (Severity.WARN.equals(message.severity())) {
          var msg = warn(CLASS_LEVEL_PATH, LOCATION_ANNOTATION).text(message.text());
          result.add(msg);
        }
    });
    }

    private void validateDataClass(IDataClass dataClass) {
      List<? extends IDataClassField> fields = dataClass.getFields();
      for(IDataClassField field: fields) {
        // Each field validates itself against the index. Every result becomes one message whose
        // path is the field name, whose location is the property name of the validation kind, and
        // whose severity is kept.
        List<DataClassFieldValidationResult> validattions = field.validate(ctx.javaIndex());
        for (var validation: validattions) {
          var builder = switch (validation.severity()) {
          case INFO -> info(field.getName(), validation.validationKind().property().name());
          case WARN -> warn(field.getName(), validation.validationKind().property().name());
          case ERROR -> error(field.getName(), validation.validationKind().property().name());
          };
          result.add(builder.text(validation.message(field)));
        }
      }
    }

    private void validateEntityClass(IDataClass dataClass) {
      if (!dataClass.isEntityClass()) {
        return;
      }

      // Only persistent fields are counted. A field type counts as a list if List is assignable
      // from it and as a collection if Collection is; a type the index cannot resolve counts as
      // neither.
      int idFieldsCounter = 0;
      int listFieldsCounter = 0;
      int collectionFieldsCounter = 0;
      var fields = dataClass.getFields();
      var typeAnalyser = ITypeAnalyser.of(ctx.javaIndex());
      for (var field : fields) {
        if (!field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
          continue;
        }

        if (field.hasModifier(DataClassFieldModifier.ID)) {
          idFieldsCounter++;
        }

        var typeClass = typeAnalyser.javaClass(field.getType());
        if (typeClass != null && JavaClassName.LIST.resolveOrThrow(ctx.javaIndex()).isAssignableFrom(typeClass)) {
          listFieldsCounter++;
        }
        if (typeClass != null && JavaClassName.COLLECTION.resolveOrThrow(ctx.javaIndex()).isAssignableFrom(typeClass)) {
          collectionFieldsCounter++;
        }
      }

      // Raised when no persistent field carries the ID modifier.
      if (idFieldsCounter <= 0) {
        var msg = error(CLASS_LEVEL_PATH)
            .text("An Entity Class must have exactly one Attribute with the database field property 'ID'.");
        result.add(msg);
      }

      // Example: persistent fields of types List and Set give listFieldsCounter 1 and
      // collectionFieldsCounter 2, so the error is added. Two Set fields give 0 and 2 and pass,
      // and so does a single List, which gives 1 and 1.
      if (collectionFieldsCounter > 1 && listFieldsCounter > 0) {
        var msg = error(CLASS_LEVEL_PATH).text("An Entity Class must not have more than one Attribute which represents "
            + "a Collection (e.g. 'List'). You can replace the types of the affected Attributes with 'Set'.");
        result.add(msg);
      }
    }

  }

}
