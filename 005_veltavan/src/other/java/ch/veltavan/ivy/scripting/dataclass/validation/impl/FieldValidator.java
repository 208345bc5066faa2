/*
 * Checks one data class field and gathers its findings as typed results. It checks the name's
 * format and prefix, looks for case-insensitive clashes with sibling fields, and checks that the
 * type and its nested member types resolve. It also checks the type's visibility and deprecation,
 * persistability for persistent fields, and the field's annotations. validate starts a fresh
 * result list and runs the checks in a fixed order against one type analyser built from the given
 * Java index. The private checks only append to the shared result field, so they are meant to run
 * through validate.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Severity;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassField;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.lang.annotation.ElementType;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Validates a field inside a data class
 */
public class FieldValidator {

  protected final DataClassField field;
  /**
   * Holds the findings of the current validate run. validate replaces it rather than clearing it,
   * so a list returned by an earlier run is not changed by a later one.
   */
  private List<DataClassFieldValidationResult> result = new ArrayList<>();

  public FieldValidator(DataClassField f) {
    this.field = f;
  }

  public List<DataClassFieldValidationResult> validate(JavaIndex javaIndex) {
    result = new ArrayList<>();
    validateFieldName();
    // One analyser serves the member-type, type and annotation checks alike.
    var typeAnalyser = ITypeAnalyser.of(javaIndex, false);
    validateMemberType(typeAnalyser);
    validateTypes(typeAnalyser);
    validateAnnotations(typeAnalyser);
    return result;
  }

  private void validateFieldName() {
    validateFieldNameFormat();
    validateFieldNamePrefix();
    validateDuplicatedFields();
  }

  private void validateMemberType(ITypeAnalyser typeAnalyser) {
    var type = field.getType();
    // Walks nested member types level by level: each level's Java class must resolve, and the loop
    // then continues with that member's class name. The first unresolvable level adds a single
    // TYPE_UNKNOWN and stops the walk.
    while (typeAnalyser.hasMemberType(type)) {
      var memberClass = typeAnalyser.memberJavaClass(type);
      if (memberClass == null) {
        result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
        break;
      }
      type = typeAnalyser.memberJavaClassName(type);
    }
  }

  private void validateFieldNameFormat() {
    var message = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(field.getName());
    // Only an error-level message is reported, and its text is kept in the result.
    if (message.isError()) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_INVALID, message.toString()));
    }
  }

  private void validateFieldNamePrefix() {
    var message = CommonFormats.DATACLASS_FIELD_NAME_PREFIX.getValidationMessage(field.getName());
    if (message.isError()) {
      // A prefix violation is only a warning, and no message text is attached.
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_PREFIX, Severity.WARN));
    }
  }

  private void validateDuplicatedFields() {
    // Every other field of the same data class whose name equals this one ignoring case adds one
    // result. For example, "name" against "Name" gives one result, and against both "Name" and
    // "NAME" it gives two.
    var validationResults = field.getDataClass().getFields().stream()
    .filter(f -> !Objects.equals(f, field))
    .map(IDataClassField::getName)
    .filter(fieldName -> fieldName.toLowerCase().equals(field.getName().toLowerCase()))
    .map(this::toDuplicatedFieldValidationResult)
    .toList();
    result.addAll(validationResults);
  }

  private DataClassFieldValidationResult toDuplicatedFieldValidationResult(String fieldName) {
    // The exact same spelling gets the constructor's default severity, while a clash that differs
    // only in case is downgraded to WARN.
    if (Objects.equals(fieldName, field.getName())) {
      return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED);
    }

    return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED, ProjectValidatorResult.Severity.WARN);
  }

  private void validateTypes(ITypeAnalyser typeAnalyser) {
    JavaClassInfo typeClass = typeAnalyser.javaClass(field.getType());
    // Without class info the visibility, deprecation and persistence checks cannot run, so they
    // are skipped after reporting TYPE_UNKNOWN.
    if (typeClass == null) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
      return;
    }
    if (!typeClass.isPublic()) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_INVALID));
    }
    if (typeClass.annotations().annotation(JavaAnnotation.DEPRECATED).isPresent()) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_DEPRECATED, Severity.WARN));
    }
    // Only PERSISTENT fields get this check. It receives every Java class the analyser reports for
    // the type and contributes at most one result, or nothing when that is null.
    if (field.getFieldInfo().hasModifier(IvyScriptFieldModifier.PERSISTENT)) {
      DataClassFieldValidationResult validationResult = new PersistentTypeValidator(typeAnalyser.javaClasses(field.getType())).validate();
      if (validationResult != null) {
        result.add(validationResult);
      }
    }
  }

  private void validateAnnotations(ITypeAnalyser typeAnalyser) {
    // Annotations are checked as placed on a field.
    var messages = new AnnotationValidator(field.getAnnotations(), typeAnalyser, ElementType.FIELD).validate();
    messages.forEach(m -> {
      Severity severity;
      // Maps the annotation validator's severity onto the project severity. Any value other than
      // WARN or ERROR becomes INFO, and each message becomes an ANNOTATION_INVALID result carrying
      // its text.
      switch (m.severity()) {
        case WARN:
          severity = Severity.WARN;
          break;
        case ERROR:
          severity = Severity.ERROR;
          break;
        default:
          severity = Severity.INFO;
          break;
      }
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ANNOTATION_INVALID, m.text(), severity));
    });
  }

}
