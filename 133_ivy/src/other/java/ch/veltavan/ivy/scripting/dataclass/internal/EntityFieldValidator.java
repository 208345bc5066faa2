/*
 * Adds checks that apply only to persistent fields on top of the base field validation. These
 * cover whether the type can be persisted, the database column name and length, single ID and
 * VERSION modifiers, whether the modifiers and association are allowed, and mappedBy consistency.
 * validate takes the list built by the base class and appends to it. The checks that compare
 * fields only look at fields declared before this one, so a clash is reported on the later field
 * only.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.ivy.scripting.util.IvyScriptFieldInfoUtil;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

class EntityFieldValidator extends FieldValidator
{

  /**
   * Holds the very list returned by super.validate, and every entity check appends to it. It must
   * be set before validateEntityField runs; calling that method first would fail on a null list.
   */
  private List<DataClassFieldValidationResult> result;

  public EntityFieldValidator(DataClassField field)
  {
    super(field);
  }

  @Override
  public List<DataClassFieldValidationResult> validate()
  {
    result = super.validate();
    if (field.hasModifier(DataClassFieldModifier.PERSISTENT))
    {
      validateEntityField();
    }
    return result;
  }

  void validateEntityField()
  {
    var typeClass = getTypeAnalyzer().javaClass(field.getType());
    // Returning here also skips the column, modifier, association and mappedBy checks for this
    // field.
    if (typeClass == null)
    {
      // unknown type is already reported by the base validation
      return;
    }
    var memberClass = getTypeAnalyzer().memberJavaClass(field.getType());
    // A type that cannot be persisted does not stop validation, so the remaining checks still add
    // their own results.
    if (!EntityClassUtil.isPersistencableClass(typeClass, memberClass))
    {
      this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSIST_NOT_SUPPORTED));
    }
    validateDbFieldName();
    validateDbFieldLength();
    validateIdModifier();
    validateVersionModifier();
    validateModifiers(typeClass, memberClass);
    validateAssociation(typeClass, memberClass);
    validateMappedBy();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void validateDbFieldName()
  {
    String thisDbFieldName = EntityClassUtil.getDatabaseFieldName(this.field);
    // A blank database field name skips both the quoting check and the duplicate check.
    if (StringUtils.isNotBlank(thisDbFieldName))
    {
      // A name that the standard SQL quoter says must be quoted is rejected as a column name.
      if (SqlQuoterFactory.getStandardQuoter().mustQuote(thisDbFieldName))
      {
        this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_INVALID));
      }
      // The raw cast treats every field of the data class as an IEntityClassField.
      for (IEntityClassField aField : (List<IEntityClassField>) (List) this.field.dataClass.getFields())
      {
        if (aField.equals(this.field))
        {
          break; // only check before us
        }
        String dbFieldName = EntityClassUtil.getDatabaseFieldName(aField);
        // The comparison ignores case, so "Name" and "NAME" clash. With three fields A, B and C
        // sharing one column name, B gets one result and C gets two.
        if (StringUtils.isNotBlank(dbFieldName) && dbFieldName.equalsIgnoreCase(thisDbFieldName))
        {
          this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_EQUALS));
        }
      }
    }
  }

  private void validateDbFieldLength()
  {
    validateDbFieldLength(field).ifPresent(result::add);
  }

  static Optional<DataClassFieldValidationResult> validateDbFieldLength(DataClassField field)
  {
    // Length rules apply only to fields whose type allows a database length at all; a blank length
    // is also accepted.
    if (!EntityClassUtil.isDatabaseFieldLengthPossible(field))
    {
      return Optional.empty();
    }
    String fieldLength = field.getDatabaseFieldLength();
    if (StringUtils.isBlank(fieldLength))
    {
      return Optional.empty();
    }

    if (EntityClassUtil.isLenghtPossible(field))
    {
      // toInt returns 0 for text that is not a number, so "abc", "0" and "-3" all give
      // LENGTH_INVALID, while "255" passes.
      int length = NumberUtils.toInt(fieldLength);
      if (length <= 0)
      {
        return Optional.of(new DataClassFieldValidationResult(DataClassFieldValidationKind.LENGTH_INVALID));
      }
      return Optional.empty();
    }

    var precisionAndScale = IvyScriptFieldInfoUtil.toPrecisionAndScale(fieldLength);
    int precision = -1;
    int scale = -1;
    // Any split that does not yield exactly two parts leaves both values at -1 and is therefore
    // invalid; a part that is not a number also becomes -1.
    if (precisionAndScale.length == 2)
    {
      precision = NumberUtils.toInt(precisionAndScale[0].trim(), -1);
      scale = NumberUtils.toInt(precisionAndScale[1].trim(), -1);
    }
    boolean bothZeroOrMore = precision >= 0 && scale >= 0;
    boolean oneMoreThanZero = precision > 0 || scale > 0;
    // Both values must be non-negative and at least one must be positive. For example, 10 and 2
    // passes, 5 and 0 passes, 0 and 3 passes, but 0 and 0 or -1 and 2 fail.
    if (!(bothZeroOrMore && oneMoreThanZero))
    {
      return Optional.of(new DataClassFieldValidationResult(DataClassFieldValidationKind.PRECISION_SCALE_INVALID));
    }
    return Optional.empty();
  }

  private void validateIdModifier()
  {
    if (this.field.hasModifier(DataClassFieldModifier.ID))
    {
      for (IDataClassField aField : this.field.dataClass.getFields())
      {
        if (aField.equals(this.field))
        {
          break; // only check before us
        }
        // Each earlier ID field adds its own result, so a third ID field gets two.
        if (aField.hasModifier(DataClassFieldModifier.ID))
        {
          this.result
                  .add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ID_MULTIPLE_TIMES));
        }
      }
    }
  }

  private void validateVersionModifier()
  {
    if (this.field.hasModifier(DataClassFieldModifier.VERSION))
    {
      for (IDataClassField aField : this.field.dataClass.getFields())
      {
        if (aField.equals(this.field))
        {
          break; // only check before us
        }
        // Same counting as for ID: one VERSION_MULTIPLE_TIMES for each earlier field that also
        // carries VERSION.
        if (aField.hasModifier(DataClassFieldModifier.VERSION))
        {
          this.result.add(
                  new DataClassFieldValidationResult(DataClassFieldValidationKind.VERSION_MULTIPLE_TIMES));
        }
      }
    }
  }

  private void validateModifiers(Class<?> typeClass, Class<?> memberClass)
  {
    // However many modifiers fail, at most one MODIFIER_NOT_SUPPORTED is added.
    boolean modifierError = false;

    Set<DataClassFieldModifier> modifiers = this.field.getModifiers();
    for (DataClassFieldModifier modifier : modifiers)
    {
      if (modifier == DataClassFieldModifier.PERSISTENT)
      {
        // PERSISTENT is skipped because it is the condition for running these checks in the first
        // place.
        continue;
      }
      // The full modifier set is passed along with the modifier being tested.
      if (!EntityClassUtil.isModifierPossible(modifier, modifiers, typeClass, memberClass))
      {
        modifierError = true;
      }
    }

    if (modifierError)
    {
      this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MODIFIER_NOT_SUPPORTED));
    }
  }

  private void validateAssociation(Class<?> typeClass, Class<?> memberClass)
  {
    // The association checks are independent of each other, so one field can collect several of
    // these results.
    EntityClassFieldAssociation association = this.field.getAssociation();
    if (association != null && !EntityClassUtil.isAssociationPossible(association, typeClass, memberClass))
    {
      this.result
              .add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_NOT_SUPPORTED));
    }
    // Entity types, and collections whose member class is an entity, must declare an association.
    if (EntityClassUtil.isEntityClass(typeClass)
            || EntityClassUtil.isCollectionWithEntityMemberClass(typeClass, memberClass))
    {
      if (association == null)
      {
        this.result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_MANDATORY));
      }
    }
    // ONE_TO_MANY requires a mappedBy name, while no association or MANY_TO_ONE must not have one;
    // other associations have no mappedBy rule here.
    if (association == EntityClassFieldAssociation.ONE_TO_MANY)
    {
      if (StringUtils.isBlank(this.field.getMappedByFieldName()))
      {
        this.result
                .add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_MANDATORY));
      }
    }
    if (association == null || association == EntityClassFieldAssociation.MANY_TO_ONE)
    {
      if (StringUtils.isNotBlank(this.field.getMappedByFieldName()))
      {
        this.result
                .add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_NOT_SUPPORTED));
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void validateMappedBy()
  {
    ITypeAnalyser typeAnalyzer = getTypeAnalyzer();
    String mappedByMessage = EntityClassUtil
            .validateMappedBy(this.field, this.field.dataClass.getName(), typeAnalyzer);
    if (mappedByMessage != null)
    {
      this.result
              .add(
                      new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_INVALID,
                              mappedByMessage));
    }
    String mappedByFieldName = this.field.getMappedByFieldName();
    if (StringUtils.isNotBlank(mappedByFieldName))
    {
      for (IEntityClassField aField : (List<IEntityClassField>) (List) this.field.dataClass.getFields())
      {
        if (aField.equals(this.field))
        {
          break; // only check before us
        }
        // Two fields clash when their mappedBy names match ignoring case and they resolve to the
        // same mapped-by class. Objects.equals makes two null classes count as the same.
        if (aField.getMappedByFieldName().equalsIgnoreCase(mappedByFieldName)
                && Objects.equals(EntityClassUtil.getMappedByClass(aField.getType(), typeAnalyzer),
                        EntityClassUtil.getMappedByClass(this.field.getType(), typeAnalyzer)))
        {
          this.result
                  .add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_EQUALS));
        }
      }
    }
  }
}
