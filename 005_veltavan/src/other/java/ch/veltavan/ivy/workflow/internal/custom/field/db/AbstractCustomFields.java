/*
 * Gives a parent object typed access to its custom fields by routing each lookup to one of four
 * repositories: string, text, number and timestamp. Subclasses supply these repositories through
 * the constructor. Bulk writes run in one persistence transaction: the public set turns the values
 * into field definitions and writes each field without touching the parent timestamp. It then
 * updates the parent's modified timestamp once at the end. The instance passes itself as the
 * parent to repositories and field types, so subclasses provide the parent id, locking, timestamp
 * update and persistence service.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldValue;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

abstract class AbstractCustomFields implements ICustomFieldsInternal, ICustomFieldParent {

  /**
   * String and text fields both hold String values but live in separate repositories, so the same
   * name looked up through stringField and textField resolves through different repositories.
   */
  private final CustomFieldRepository<String, ?, ICustomStringField> stringRepository;
  private final CustomFieldRepository<String, ?, ICustomStringField> textRepository;
  private final CustomFieldRepository<Number, ?, ICustomNumberField> numberRepository;
  private final CustomFieldRepository<Date, ?, ICustomTimestampField> timestampRepository;

  AbstractCustomFields(CustomFieldRepository<String, ?, ICustomStringField> stringRepository,
      CustomFieldRepository<String, ?, ICustomStringField> textRepository,
      CustomFieldRepository<Number, ?, ICustomNumberField> numberRepository,
      CustomFieldRepository<Date, ?, ICustomTimestampField> timestampRepository) {
    this.stringRepository = stringRepository;
    this.textRepository = textRepository;
    this.numberRepository = numberRepository;
    this.timestampRepository = timestampRepository;
  }

  @Override
  public ICustomStringField stringField(String name) {
    return stringRepository.get(this, name);
  }

  @Override
  public ICustomStringField textField(String name) {
    return textRepository.get(this, name);
  }

  @Override
  public ICustomNumberField numberField(String name) {
    return numberRepository.get(this, name);
  }

  @Override
  public ICustomTimestampField timestampField(String name) {
    return timestampRepository.get(this, name);
  }

  @Override
  public List<ICustomField<?>> all() {
    // Delegates to the private all(tx), so the four repository reads share one transaction.
    return getPersistencyService().tx().executeAndGet(this::all);
  }

  @Override
  public void set(List<CustomFieldValue> values) {
    // The check runs before the transaction opens, so rejected input changes nothing.
    API.checkParameterDoesNotContainNull(values, "values");
    getPersistencyService().tx().execute(tx -> {
      // Each field is written with DO_NOT_UPDATE_PARENT_TIMESTAMP inside setAll, so the parent
      // timestamp is touched exactly once on the next line, even when the list is empty.
      setAll(tx, toCustomFieldDefinitions(values));
      updateModifiedTimestamp(tx);
    });
  }

  @Override
  public void set(CustomFieldValue... values) {
    set(Arrays.asList(values));
  }

  /**
   * Results are concatenated in a fixed order (string, text, number, timestamp), and fields of
   * different types may share a name.
   */
  private List<ICustomField<?>> all(IPersistentTransaction tx) {
    List<ICustomField<?>> fields = new ArrayList<>();
    fields.addAll(stringRepository.all(tx, this));
    fields.addAll(textRepository.all(tx, this));
    fields.addAll(numberRepository.all(tx, this));
    fields.addAll(timestampRepository.all(tx, this));
    return fields;
  }

  @Override
  public void copyFrom(IPersistentTransaction tx, ICustomFields customFields) {
    // The source is read through its public all() and each field's getOrNull, not through tx, and
    // each value is created on this parent rather than set.
    customFields.all().forEach(customField -> copyFrom(tx, customField));
  }

  @Override
  public void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields) {
    // Unlike setAll, create inserts a row without first looking up an existing field of that name.
    customFields.forEach(field -> create(tx, field));
  }

  @Override
  public void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields) {
    customFields.forEach(field -> set(tx, field));
  }

  private void create(IPersistentTransaction tx, CustomFieldDefinition field) {
    customField(field).create(tx, field.getValue(), CustomFieldUpdateMode.DO_NOT_UPDATE_PARENT_TIMESTAMP);
  }

  private void set(IPersistentTransaction tx, CustomFieldDefinition field) {
    customField(field).set(tx, field.getValue(), CustomFieldUpdateMode.DO_NOT_UPDATE_PARENT_TIMESTAMP);
  }

  private CustomField customField(CustomFieldDefinition field) {
    // The definition's type picks the field implementation for this parent and name; the raw cast
    // lets the definition's value be passed through untyped.
    return (CustomField) field.getType().customField(this, field.getName());
  }

  private void copyFrom(IPersistentTransaction tx, ICustomField<?> customField) {
    customField(customField).create(tx, customField.getOrNull(), CustomFieldUpdateMode.DO_NOT_UPDATE_PARENT_TIMESTAMP);
  }

  private CustomField<Object, ?, ?> customField(ICustomField<?> from) {
    // Resolves the target field from the source's type and name, so the copy keeps both.
    return (CustomField) from.type().customField(this, from.name());
  }
}
