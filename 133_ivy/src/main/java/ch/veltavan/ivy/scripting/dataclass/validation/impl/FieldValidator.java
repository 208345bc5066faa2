/*
 * Base validation of one data class field. validate starts a new result list on each call and runs
 * the name, member-type, type and annotation checks in that order, with each check appending
 * findings that carry a kind and, where given, a severity. The type analyser is taken from the
 * field's data class, cast to IDataClassDataModel. Subclasses extend validate by appending to the
 * list it returns.
 */
package ch.veltavan.ivy.scripting.dataclass.validation.impl;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.ivy.scripting.dataclass.internal.DataClassField;
import ch.veltavan.ivy.scripting.dataclass.internal.IDataClassDataModel;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.language.check.DeprecationChecker;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.validation.Severity;

import java.lang.annotation.ElementType;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FieldValidator {

	protected final DataClassField field;
	/**
	 * Replaced on every validate call, so findings from an earlier run never carry over into the
	 * list handed to the caller.
	 */
	private List<DataClassFieldValidationResult> result = new ArrayList<>();

	public FieldValidator(DataClassField field) {
		this.field = field;
	}

	public List<DataClassFieldValidationResult> validate() {
		result = new ArrayList<>();
		validateFieldName();
		validateMemberType();
		validateTypes();
		validateAnnotations();
		return result;
	}

	private void validateFieldName() {
		validateFieldNameFormat();
		validateFieldNamePrefix();
		validateDuplicatedFields();
	}

	/**
	 * Walks nested member types level by level until a type has none. The first level whose member
	 * class cannot be loaded adds one TYPE_UNKNOWN and ends the walk.
	 */
	private void validateMemberType() {
		ITypeAnalyser typeAnalyzer = getTypeAnalyzer();
		var type = field.getType();
		while (typeAnalyzer.hasMemberType(type)) {
			var memberClass = typeAnalyzer.memberJavaClass(type);
			if (memberClass == null) {
				result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
				break;
			}
			type = typeAnalyzer.memberJavaClassName(type);
		}
	}

	protected final ITypeAnalyser getTypeAnalyzer() {
		return ((IDataClassDataModel)field.getDataClass()).getTypeAnalyzer();
	}

	private void validateFieldNameFormat() {
		FormatCheckMessage message = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(field.getName());
		if (message.isError()) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_INVALID,
				message.toString()));
		}
	}

	private void validateFieldNamePrefix() {
		FormatCheckMessage message = CommonFormats.DATACLASS_FIELD_NAME_PREFIX
				.getValidationMessage(field.getName());
		if (message.isError()) {
			result.add(
				new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_PREFIX, Severity.WARNING));
		}
	}

	/**
	 * Unlike the entity checks, this compares the field with every other field, before and after
	 * it, with both names lowercased, so both fields of a clashing pair report it.
	 */
	private void validateDuplicatedFields() {
		List<DataClassFieldValidationResult> validationResults = field.getDataClass().getFields().stream()
				.filter(aField -> !Objects.equals(aField, field)).map(IDataClassField::getName)
				.filter(fieldName -> Objects.equals(fieldName.toLowerCase(), field.getName().toLowerCase()))
				.map(this::toDuplicatedFieldValidationResult).toList();
		result.addAll(validationResults);
	}

	private DataClassFieldValidationResult toDuplicatedFieldValidationResult(String fieldName) {
		// An exact match uses the kind's plain constructor, while a match that differs only in
		// case becomes a WARNING.
		if (Objects.equals(fieldName, field.getName())) {
			return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED);
		} else { // The Field name differs in CaSe--do not throw ERROR for this
			return new DataClassFieldValidationResult(DataClassFieldValidationKind.FIELDNAME_DUPLICATED,
					Severity.WARNING);
		}
	}

	/**
	 * An unloadable type ends the check after TYPE_UNKNOWN. Otherwise non-public and deprecated
	 * types are flagged, and persistent fields have every class that makes up the type passed to
	 * PersistentTypeValidator.
	 */
	private void validateTypes() {
		ITypeAnalyser typeAnalyzer = getTypeAnalyzer();
		Class<?> typeClass = typeAnalyzer.loadJavaClass(field.getType());
		if (typeClass == null) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_UNKNOWN));
			return;
		}
		int javaModifiers = typeClass.getModifiers();
		if (!Modifier.isPublic(javaModifiers)) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_INVALID));
		}
		if (DeprecationChecker.isDeprecated(typeClass)) {
			result.add(new DataClassFieldValidationResult(DataClassFieldValidationKind.TYPE_DEPRECATED,
					Severity.WARNING));
		}

		if (field.getFieldInfo().hasModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.PERSISTENT)) {
			DataClassFieldValidationResult validationResult =
					new PersistentTypeValidator(typeAnalyzer.loadJavaClasses(field.getType())).validate();
			if (validationResult != null) {
				result.add(validationResult);
			}
		}
	}

	private void validateAnnotations() {
		List<IvyValidationMessage> messages =
				new AnnotationValidator(field.getAnnotations(), getTypeAnalyzer(), ElementType.FIELD).validate();
		messages.forEach(message -> {
			// Numeric message severities map as 1 to WARNING and 2 to ERROR, and any other value
			// to INFO.
			Severity severity = switch (message.getSeverity()) {
			case (1) -> Severity.WARNING;
			case (2) -> Severity.ERROR;
			default -> Severity.INFO;
			};
			result.add(
					new DataClassFieldValidationResult(DataClassFieldValidationKind.ANNOTATION_INVALID,
							message.getMessage(), severity));
		});
	}
}
