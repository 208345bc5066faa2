/*
 * Runs the base field checks and, for a field that carries the PERSISTENT modifier, adds
 * database-entity checks to the same result list. validate keeps the base list in the result
 * field, and validateEntityField loads the field's Java type and member type through the data
 * class's type analyser before running a fixed chain of checks that each append findings. Several
 * checks compare the field only with fields declared before it, so a clash between two fields is
 * reported on the later one. The length check is also offered as a static method that returns its
 * finding instead of adding it.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.db.sql.SqlQuoterFactory;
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
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Validates an ivy data class entity field
 */
public class EntityFieldValidator extends FieldValidator {

	/**
	 * Shadows the base class's private list and points at the list object that super.validate
	 * filled; it is null until validate runs, so validateEntityField depends on validate having
	 * set it.
	 */
	private List<DataClassFieldValidationResult> result;

	public EntityFieldValidator(DataClassField field) {
		super(field);
	}

	@Override
	public List<DataClassFieldValidationResult> validate() {
		// Entity findings are appended after all base findings.
		result = super.validate();
		if (field.hasModifier(DataClassFieldModifier.PERSISTENT)) {
			validateEntityField();
		}
		return result;
	}

	void validateEntityField() {
		Class<?> typeClass = getTypeAnalyzer().loadJavaClass(field.getType());
		if (typeClass == null) {
			// unknown type is already reported by the base validation
			return;
		}
		// The member class travels with the type into every type-dependent check below.
		Class<?> memberClass = getTypeAnalyzer().loadMemberJavaClass(field.getType());
		// An unsupported type does not stop the chain; the later checks still run and may add more
		// findings.
		if (!EntityClassUtil.isPersistencableClass(typeClass, memberClass)) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.PERSIST_NOT_SUPPORTED));
		}

		validateDbFieldName();
		validateDbFieldLength();
		validateIdModifier();
		validateVersionModifier();
		validateModifiers(typeClass, memberClass);
		validateAssociation(typeClass, memberClass);
		validateMappedBy();
	}

	/**
	 * A blank database name skips both checks. Otherwise a name the standard SQL quoter would have
	 * to quote is flagged, and each earlier field with the same name ignoring case gets its own
	 * DB_FIELD_NAME_EQUALS naming it, e.g. an earlier "ORDER_ID" against this "order_id".
	 */
	private void validateDbFieldName() {
		String thisDbFieldName = EntityClassUtil.getDatabaseFieldName(field);
		if (StringUtils.isNotBlank(thisDbFieldName)) {
			if (SqlQuoterFactory.getStandardQuoter().mustQuote(thisDbFieldName)) {
				result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_INVALID));
			}

			// Stopping at the field itself limits the comparison to its predecessors; the cast
			// below expects every field of the data class to be an IEntityClassField.
			for (IDataClassField aField : field.getDataClass().getFields()) {
				if (aField.equals(field)) {
					break;
				}
				String dbFieldName = EntityClassUtil.getDatabaseFieldName((IEntityClassField)aField);
				if (StringUtils.isNotBlank(dbFieldName) && dbFieldName.equalsIgnoreCase(thisDbFieldName)) {
					result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.DB_FIELD_NAME_EQUALS,
						"The Attribute '" + aField.getName() + "' also has the database field name '"
								+ thisDbFieldName + "'"));
				}
			}
		}
	}

	void validateDbFieldLength() {
		validateDbFieldLength(field).ifPresent(result::add);
	}

	/**
	 * Yields empty when no length can be set or none is given. Plain lengths must be positive
	 * integers, and anything else is read as precision and scale.
	 */
	public static Optional<DataClassFieldValidationResult> validateDbFieldLength(DataClassField field) {
		if (!EntityClassUtil.isDatabaseFieldLengthPossible(field)) {
			return Optional.empty();
		}
		String fieldLength = field.getDatabaseFieldLength();
		if (StringUtils.isBlank(fieldLength)) {
			return Optional.empty();
		}

		if (EntityClassUtil.isLenghtPossible(field)) {
			// toInt yields 0 for text that is not a number, so "abc", "0" and "-3" all end in
			// LENGTH_INVALID.
			int length = NumberUtils.toInt(fieldLength);
			if (length <= 0) {
				return Optional.of(
					new DataClassFieldValidationResult(DataClassFieldValidationKind.LENGTH_INVALID));
			}
			return Optional.empty();
		}
		String[] precisionAndScale = IvyScriptFieldInfoUtil.toPrecisionAndScale(fieldLength);
		int precision = -1;
		int scale = -1;
		// Input that does not split into exactly two parts keeps both values at -1 and therefore
		// fails.
		if (precisionAndScale.length == 2) {
			precision = NumberUtils.toInt(precisionAndScale[0].trim(), -1);
			scale = NumberUtils.toInt(precisionAndScale[1].trim(), -1);
		}

		// Both must be non-negative and at least one positive: "10,2" and "0,3" pass, "0,0" fails
		// on the second rule, "x,2" fails because x parses to -1.
		boolean bothZeroOrMore = precision >= 0 && scale >= 0;
		boolean oneMoreThanZero = precision > 0 || scale > 0;
		if (bothZeroOrMore && oneMoreThanZero) {
			return Optional.empty();
		}
		return Optional.of(
			new DataClassFieldValidationResult(DataClassFieldValidationKind.PRECISION_SCALE_INVALID));
	}

	/**
	 * Each earlier ID field yields its own finding, so a third ID field gets two.
	 */
	private void validateIdModifier() {
		if (field.hasModifier(DataClassFieldModifier.ID)) {
			for (IDataClassField aField : field.getDataClass().getFields()) {
				if (aField.equals(field)) {
					break;
				}
				if (aField.hasModifier(DataClassFieldModifier.ID)) {
					result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ID_MULTIPLE_TIMES,
						"The Attribute '" + aField.getName() + "' is also marked as 'ID'"));
				}
			}
		}
	}

	/**
	 * Same predecessor-only scan as the ID check, applied to VERSION.
	 */
	private void validateVersionModifier() {
		if (field.hasModifier(DataClassFieldModifier.VERSION)) {
			for (IDataClassField aField : field.getDataClass().getFields()) {
				if (aField.equals(field)) {
					break;
				}
				if (aField.hasModifier(DataClassFieldModifier.VERSION)) {
					result.add(
						new DataClassFieldValidationResult(DataClassFieldValidationKind.VERSION_MULTIPLE_TIMES,
								"The Attribute '" + aField.getName() + "' is also marked as 'Version'"));
				}
			}
		}
	}

	/**
	 * PERSISTENT is skipped because it is the precondition for reaching here. Every other modifier
	 * is judged against the full modifier set and the types, and any number of failures collapse
	 * into a single MODIFIER_NOT_SUPPORTED.
	 */
	private void validateModifiers(Class<?> typeClass, Class<?> memberClass) {
		boolean modifierError = false;
		Set<DataClassFieldModifier> modifiers = field.getModifiers();
		for (DataClassFieldModifier modifier : modifiers) {
			if (modifier == DataClassFieldModifier.PERSISTENT) {
				continue;
			} else if (!EntityClassUtil.isModifierPossible(modifier, modifiers, typeClass, memberClass)) {
				modifierError = true;
			}
		}
		if (modifierError) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MODIFIER_NOT_SUPPORTED));
		}
	}

	/**
	 * Four independent rules, each able to add a finding. An association must suit the type, an
	 * entity or a collection of entities needs an association, ONE_TO_MANY needs a mapped-by name,
	 * and no association or MANY_TO_ONE must not have one.
	 */
	private void validateAssociation(Class<?> typeClass, Class<?> memberClass) {
		EntityClassFieldAssociation association = field.getAssociation();
		if ((association != null) && !EntityClassUtil.isAssociationPossible(association, typeClass, memberClass)) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_NOT_SUPPORTED));
		}
		if ((EntityClassUtil.isEntityClass(typeClass)
				|| EntityClassUtil.isCollectionWithEntityMemberClass(typeClass, memberClass))
				&& (association == null)) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.ASSOCIATION_MANDATORY));
		}
		if ((association == EntityClassFieldAssociation.ONE_TO_MANY)
				&& StringUtils.isBlank(field.getMappedByFieldName())) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_MANDATORY));
		}
		if (((association == null) || (association == EntityClassFieldAssociation.MANY_TO_ONE))
				&& StringUtils.isNotBlank(field.getMappedByFieldName())) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_NOT_SUPPORTED));
		}
	}

	/**
	 * First adds any message from EntityClassUtil's own mapped-by check. Then it flags each
	 * earlier field that has the same mapped-by name ignoring case and resolves to the same
	 * mapped-by class.
	 */
	private void validateMappedBy() {
		ITypeAnalyser typeAnalyzer = getTypeAnalyzer();
		String mappedByMessage = EntityClassUtil.validateMappedBy(field, field.getDataClass().getName(),
				typeAnalyzer);
		if (mappedByMessage != null) {
			result.add(
				new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_INVALID, mappedByMessage));
		}

		String mappedByFieldName = field.getMappedByFieldName();
		if (StringUtils.isNotBlank(mappedByFieldName)) {
			for (IDataClassField aField : field.getDataClass().getFields()) {
				if (aField.equals(field)) {
					break;
				}
				String mappedBy = ((IEntityClassField)aField).getMappedByFieldName();
				// Objects.equals treats two null mapped-by classes as equal, so such pairs also
				// match.
				if (mappedBy.equalsIgnoreCase(mappedByFieldName) && Objects.equals(
						EntityClassUtil.getMappedByClass(aField.getType(), typeAnalyzer),
						EntityClassUtil.getMappedByClass(field.getType(), typeAnalyzer))) {
					result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.MAPPED_BY_EQUALS,
						"The Attribute '" + mappedBy + "' of the type '" + field.getType()
								+ "' is also used as the 'Mapped by' definition by the Attribute '"
								+ aField.getName() + "'"));
				}
			}
		}
	}
}
