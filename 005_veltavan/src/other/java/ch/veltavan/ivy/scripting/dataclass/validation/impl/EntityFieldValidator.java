/*
 * Extends the base field validation with checks for persistent fields of entity classes.
 * validate() stores the base results in the result field, and every check appends to that same
 * list, so the private checks work only after validate() has set it. Non-persistent fields get
 * only the base results, and so do fields whose type the index cannot resolve. The checks that
 * look for duplicates walk the class's fields only up to the current one, so each clash is
 * reported on the later field.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.db.sql.SqlQuoterFactory;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.EntityClassFieldAssociation;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassField;
import ch.veltavan.ivy.scripting.dataclass.restricted.codegen.IvyScriptFieldInfoUtil;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class EntityFieldValidator extends FieldValidator {
  
  private List<DataClassFieldValidationResult> result;

  public EntityFieldValidator(DataClassField field) {
    super(field);
  }

  @Override
  public List<DataClassFieldValidationResult> validate(JavaIndex javaIndex) {
    result = super.validate(javaIndex);
    if (!field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
      return result;
    }
    
    validateEntityField(javaIndex);
    return result;
  }

  void validateEntityField(JavaIndex javaIndex) {
    var typeAnalyser = ITypeAnalyser.of(javaIndex);
    // An unresolved type skips all the entity checks below, including the name and length checks.
    var typeClass = typeAnalyser.javaClass(field.getType());
    if (typeClass == null) {
      return;
    }
    // The member class is resolved from the same type text. It is passed, together with the type
    // class, to the persistence, modifier and association checks.
    var memberClass = ITypeAnalyser.of(javaIndex).memberJavaClass(field.getType());

    if (!EntityClassUtil.isPersistencableClass(typeClass, memberClass)) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSIST_NOT_SUPPORTED));
    }

    validateDbFieldName();
    validateDbFieldLength();
    validateIdModifier();
    validateVersionModifier();
    validateModifiers(typeClass, memberClass, typeAnalyser);
    validateAssociation(typeClass, memberClass);
    validateMappedBy(typeAnalyser);
  }

  private void validateDbFieldName() {
    var thisDbFieldName = EntityClassUtil.getDatabaseFieldName(field);
    if (StringUtils.isNotBlank(thisDbFieldName)) {
      // A name that the standard SQL quoter would need to quote is flagged as invalid.
      if (SqlQuoterFactory.getStandardQuoter().mustQuote(thisDbFieldName)) {
        result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_INVALID));
      }

      // Example: if fields a, b and c map to "NAME", "name" and "Name", then b gets one
      // DB_FIELD_NAME_EQUALS against a, and c gets two, against a and b, because the comparison
      // ignores case.
      for (IDataClassField aField : field.getDataClass().getFields()) {
        if (aField.equals(field)) {
          // check only own previous fields
          break;
        }

        var dbFieldName = EntityClassUtil.getDatabaseFieldName((IEntityClassField) aField);

        if (StringUtils.isNotBlank(dbFieldName) && dbFieldName.equalsIgnoreCase(thisDbFieldName)) {
          result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_EQUALS,
              "The Attribute '" + aField.getName() + "' also has the database field name '" + thisDbFieldName + "'"));
          // Don't break here.
          // It is possible that this is not the first field with this name.
        }
      }
    }
  }

  void validateDbFieldLength() {
    validateDbFieldLength(field).ifPresent(result::add);
  }

  /**
   * Static, so it can be called on a field without a validator instance; it returns at most one
   * result and adds nothing to any list.
   */
  public static Optional<DataClassFieldValidationResult> validateDbFieldLength(DataClassField field) {
    if (!EntityClassUtil.isDatabaseFieldLengthPossible(field)) {
      return Optional.empty();
    }
    var fieldLength = field.getDatabaseFieldLength();
    if (StringUtils.isBlank(fieldLength)) {
      return Optional.empty();
    }

    // For fields where isLenghtPossible holds, the text must be a positive integer: "255" passes,
    // while "0", "-3" or "abc" (for which toInt gives 0) give LENGTH_INVALID.
    if (EntityClassUtil.isLenghtPossible(field)) {
      final var length = NumberUtils.toInt(fieldLength);
      if (length <= 0) {
        return Optional.of(new DataClassFieldValidationResult(DataClassFieldValidationKind.LENGTH_INVALID));
      }
      return Optional.empty();
    } else {
      // Otherwise the text must yield exactly two parts, precision and scale. 10 and 2, or 5 and
      // 0, pass; 0 and 0 fails because neither is above zero; a non-number or a single part leaves
      // the value at -1 and fails.
      var precisionAndScale = IvyScriptFieldInfoUtil.toPrecisionAndScale(fieldLength);
      var precision = -1;
      var scale = -1;
      if (precisionAndScale.length == 2) {
        precision = NumberUtils.toInt(precisionAndScale[0].trim(), -1);
        scale = NumberUtils.toInt(precisionAndScale[1].trim(), -1);
      }
      var bothZeroOrMore = precision >= 0 && scale >= 0;
      var oneMoreThanZero = precision > 0 || scale > 0;
      if (!(bothZeroOrMore && oneMoreThanZero)) {
        return Optional.of(new DataClassFieldValidationResult(DataClassFieldValidationKind.PRECISION_SCALE_INVALID));
      }
    }
    return Optional.empty();
  }

  private void validateIdModifier() {
    if (field.hasModifier(DataClassFieldModifier.ID)) {
      // Each earlier field that is also marked ID yields one message, so a third ID field gets
      // two.
      for (IDataClassField aField : field.getDataClass().getFields()) {
        if (aField.equals(field)) {
          // check only own previous fields
          break;
        }
        
        if (aField.hasModifier(DataClassFieldModifier.ID)) {
          result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ID_MULTIPLE_TIMES,
              "The Attribute '" + aField.getName() + "' is also marked as 'ID'"));
          // Don't break here.
          // It is possible that this is not the first field with this modifier
        }
      }
    }
  }

  private void validateVersionModifier() {
    if (field.hasModifier(DataClassFieldModifier.VERSION)) {
      // Earlier VERSION fields are counted the same way as in the ID check above.
      for (IDataClassField aField : field.getDataClass().getFields()) {
        if (aField.equals(field)) {
          // check only own previous fields
          break;
        }

        if (aField.hasModifier(DataClassFieldModifier.VERSION)) {
          result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.VERSION_MULTIPLE_TIMES,
              "The Attribute '" + aField.getName() + "' is also marked as 'Version'"));
          // Don't break here.
          // It is possible that this is not the first field with this modifier
        }
      }
    }
  }

  private void validateModifiers(JavaClassInfo typeClass, JavaClassInfo memberClass, ITypeAnalyser typeAnalyser) {
    var modifierError = false;
    var modifiers = field.getModifiers();
    for (var modifier : modifiers) {
      // PERSISTENT is skipped because every field that reaches this point has it. Each other
      // modifier is tested together with the full modifier set, and however many fail, only one
      // MODIFIER_NOT_SUPPORTED is added.
      if (modifier == DataClassFieldModifier.PERSISTENT) {
        continue;
      }
      if (!EntityClassUtil.isModifierPossible(modifier, modifiers, typeClass, memberClass, typeAnalyser)) {
        modifierError = true;
      }
    }

    if (modifierError) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MODIFIER_NOT_SUPPORTED));
    }
  }

  /**
   * The four checks run independently, so one field can collect several results. For example,
   * ONE_TO_MANY with a blank mapped-by name gives MAPPED_BY_MANDATORY, and a mapped-by name with
   * no association or with MANY_TO_ONE gives MAPPED_BY_NOT_SUPPORTED.
   */
  private void validateAssociation(JavaClassInfo typeClass, JavaClassInfo memberClass) {
    var association = field.getAssociation();
    if (association != null && !EntityClassUtil.isAssociationPossible(association, typeClass, memberClass)) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_NOT_SUPPORTED));
    }

    // A field whose type is an entity class, or a collection with entity members, must name an
    // association.
    if ((EntityClassUtil.isEntityClass(typeClass)
        || EntityClassUtil.isCollectionWithEntityMemberClass(typeClass, memberClass))
        && association == null) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_MANDATORY));
    }
    
    if (association == EntityClassFieldAssociation.ONE_TO_MANY && StringUtils.isBlank(field.getMappedByFieldName())) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_MANDATORY));
    }

    if ((association == null || association == EntityClassFieldAssociation.MANY_TO_ONE) && StringUtils.isNotBlank(field.getMappedByFieldName())) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_NOT_SUPPORTED));
    }
  }
  
  private void validateMappedBy(ITypeAnalyser typeAnalyser) {
    // A non-null message from EntityClassUtil is reported as MAPPED_BY_INVALID with that message
    // as its text.
    var mappedByMessage = EntityClassUtil.validateMappedBy(field, field.getDataClass().getName(), typeAnalyser);
    if (mappedByMessage != null) {
      result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_INVALID, mappedByMessage));
    }
    
    var mappedByFieldName = field.getMappedByFieldName();
    if (StringUtils.isNotBlank(mappedByFieldName)) {
      for (var aField : field.getDataClass().getFields()) {
        if (aField.equals(field)) {
          // check only own previous fields
          break;
        }

        // Every earlier field is cast to IEntityClassField, so all fields of the class must be
        // entity fields at this point.
        var mappedBy = ((IEntityClassField) aField).getMappedByFieldName();

        // A null mapped-by name on an earlier field never matches. A case-insensitive name match
        // counts only if both field types give the same mapped-by class.
        if (mappedByFieldName.equalsIgnoreCase(mappedBy)) {
          if (Objects.equals(EntityClassUtil.getMappedByClass(aField.getType(), typeAnalyser),
              EntityClassUtil.getMappedByClass(field.getType(), typeAnalyser))) {
            result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_EQUALS,
                "The Attribute '" + mappedBy + "' of the type '" + field.getType()
                + "' is also used as the 'Mapped by' definition by the Attribute '" + aField.getName() + "'"));
            // Don't break here.
            // It is possible that this is not the first field with this 'Mapped by' definition
          }
        }
      }
    }
  }  

}
