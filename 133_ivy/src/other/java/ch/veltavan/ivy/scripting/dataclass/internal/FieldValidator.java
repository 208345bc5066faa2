/*
 * Validates one data class field and returns its results: name format, name prefix, duplicate
 * names ignoring case, whether member types resolve, and checks on the field's own type. validate
 * starts a new list on each call and runs the name checks, the member-type walk and the type
 * checks in that order, each appending to the list. Subclasses extend validate by adding to the
 * returned list, and getTypeAnalyzer takes the analyzer from the field's data class.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.scripting.streamInOut.IvyScriptFieldInfo;
import ch.veltavan.validation.Severity;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FieldValidator
{
  protected final DataClassField field;
  /**
   * Replaced on every validate call. The returned object is this list itself, which
   * EntityFieldValidator keeps appending to.
   */
  private List<DataClassFieldValidationResult> result = new ArrayList<>();
  
  public FieldValidator(DataClassField field)
  {
    this.field = field;
  }
  
  public List<DataClassFieldValidationResult> validate()
  {
    this.result = new ArrayList<>();
    validateFieldName();
    validateMemberType();
    validateTypes();
    return this.result;
  }
  
  private void validateFieldName()
  {
    validateFieldNameFormat();
    validateFieldNamePrefix();
    validateDuplicatedFields();
  }
  
  private void validateMemberType()
  {
    ITypeAnalyser typeAnalyzer = getTypeAnalyzer();

    String type = this.field.getType();
    // Each pass descends one member level by replacing type with the member class name, ending
    // when the analyzer reports no further member type. The first level that cannot be resolved
    // adds a single TYPE_UNKNOWN and stops the walk.
    while (typeAnalyzer.hasMemberType(type))
    {
      Class<?> memberClass = typeAnalyzer.memberJavaClass(type);
      if (memberClass == null)
      {
        this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
        break;
      }
      type = typeAnalyzer.memberJavaClassName(type);
    }
  }
  
  protected final ITypeAnalyser getTypeAnalyzer()
  {
    return this.field.dataClass.getTypeAnalyzer();
  }
  
  private void validateFieldNameFormat()
  {
    FormatCheckMessage fieldNameCheck = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(this.field.getName());
    // An invalid identifier or a Java keyword gives FIELDNAME_INVALID, carrying the format check's
    // message text.
    if (fieldNameCheck.isError())
    {
      this.result.add(new DataClassFieldValidationResult(
              DataClassFieldValidationKind.FIELDNAME_INVALID, fieldNameCheck.toString()));
    }
  }
  
  private void validateFieldNamePrefix()
  {
    FormatCheckMessage prefixCheck = CommonFormats.DATACLASS_FIELD_NAME_PREFIX.getValidationMessage(this.field.getName());
    // A failed prefix check is only a warning, with the fixed text from FieldMessage.
    if (prefixCheck.isError())
    {
      this.result.add(new DataClassFieldValidationResult(
          DataClassFieldValidationKind.FIELDNAME_PREFIX,
          FieldMessage.PREFIX,
          Severity.WARNING)
      );
    }
  }
  
  private void validateDuplicatedFields()
  {
    // The field is compared with every other field of the data class, both before and after it. So
    // unlike the entity checks, each field of a clashing pair gets its own result.
    var validationResults = this.field.dataClass.getFields().stream()
      .filter(aField -> !Objects.equals(aField, field))
      .map(IDataClassField::getName)
      .filter(fieldName -> Objects.equals(fieldName.toLowerCase(), field.getName().toLowerCase()))
      .map(this::toDuplicatedFieldValidationResult)
      .toList()
      ;
    
    this.result.addAll(validationResults);
  }

  private DataClassFieldValidationResult toDuplicatedFieldValidationResult(String fieldName)
  {
    // The same exact spelling uses the constructor without a severity, while names that differ
    // only in case, such as "name" and "Name", give a WARNING.
    if (Objects.equals(fieldName, field.getName()))
    {
      return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED,
          FieldMessage.DUPLICATED);
    }
    
    return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED,
        FieldMessage.DUPLICATED,
        Severity.WARNING);
  }
  
  private void validateTypes()
  {
    var typeAnalyser = getTypeAnalyzer();
    Class<?> typeClass = typeAnalyser.javaClass(this.field.getType());
    if (typeClass == null)
    {
      this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
      // Returning early skips the public, deprecation and persistence checks for this field.
      return; // missing class can't be tested
    }
    int javaModifiers = typeClass.getModifiers();
    // A type that is not public is reported, but the deprecation and persistence checks still run.
    if (!Modifier.isPublic(javaModifiers))
    {
      this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_INVALID));
    }

    validateDeprecated(typeClass);

    // Here the persistent flag is read from the field info, and every class returned by
    // javaClasses is passed on; a null outcome means all of them are whitelisted.
    if (field.getFieldInfo().hasModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.PERSISTENT))
    {
      var validationResult = new PersistentTypeValidator(typeAnalyser.javaClasses(field.getType())).validate();
      if (validationResult != null)
      {
        result.add(validationResult);
      }
    }
  }
  
  private void validateDeprecated(Class<?> typeClass)
  {
    if (DeprecationChecker.isDeprecated(typeClass))
    {
      // Deprecated types give a warning that carries no message text.
      this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_DEPRECATED, null, Severity.WARNING));
    }
  }
  
  /**
   * Message texts shared by the duplicate-name and prefix results.
   */
  private interface FieldMessage
  {
    String DUPLICATED = "There is another field with the same name in this data class. Fields of a data class must have unique names.";
    String PREFIX = "Uppercase and single lowercase prefixes are not recommended.";
  }
}
