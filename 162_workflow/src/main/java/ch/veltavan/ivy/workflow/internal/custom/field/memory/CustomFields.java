/*
 * In-memory set of custom fields, each identified by a name and a type together. The typed
 * accessors find a field or create and append it on first use, so they never return null. copyFrom
 * and setAll resolve each target field through CustomFieldType.customField, which leads back to
 * those accessors, and then set the value. all() leaves out fields that hold no value.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.memory;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class CustomFields implements ICustomFieldsInternal {

  /**
   * Holds one entry per (name, type) pair, so "x" as STRING and "x" as TEXT are two separate
   * entries.
   */
  private final List<CustomField<?>> fields = new ArrayList<>();
  private final IMetaProvider metaProvider;

  public CustomFields(IMetaProvider metaProvider) {
    this.metaProvider = metaProvider;
  }

  /**
   * The cast holds because CONSTRUCTORS maps STRING to CustomStringField; the other accessors rely
   * on their own mappings in the same way.
   */
  @Override
  public ICustomStringField stringField(String name) {
    return (ICustomStringField) field(name, CustomFieldType.STRING);
  }

  @Override
  public ICustomStringField textField(String name) {
    return (ICustomStringField) field(name, CustomFieldType.TEXT);
  }

  @Override
  public ICustomNumberField numberField(String name) {
    return (ICustomNumberField) field(name, CustomFieldType.NUMBER);
  }

  @Override
  public ICustomTimestampField timestampField(String name) {
    return (ICustomTimestampField) field(name, CustomFieldType.TIMESTAMP);
  }

  /**
   * Fields that were only looked up and never set, or that were deleted, are not included.
   */
  @Override
  public List<ICustomField<?>> all() {
    return fields.stream().filter(CustomField::isPresent).collect(Collectors.toList());
  }

  @Override
  public void copyFrom(IPersistentTransaction tx, ICustomFields source) {
    source.all().forEach(this::set);
  }

  /**
   * The source field's type picks the matching accessor here. Its value is copied as is, and a
   * null value is passed on to set.
   */
  @SuppressWarnings("unchecked")
  private <T> void set(ICustomField<T> field) {
    ICustomField<T> customField = (ICustomField<T>) field.type().customField(this, field.name());
    customField.set(field.getOrNull());
  }

  @Override
  public void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> parsedFields) {
    setAll(tx, parsedFields);
  }

  @Override
  public void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields) {
    customFields.forEach(this::set);
  }

  /**
   * Works the same way for parsed definitions: the type picks the accessor, then the definition's
   * value is set.
   */
  private void set(CustomFieldDefinition fieldDef) {
    fieldDef.getType().customField(this, fieldDef.getName()).set(fieldDef.getValue());
  }

  private CustomField<?> addNewField(String name, CustomFieldType type) {
    CustomField<?> field = CustomField.create(name, type, metaProvider);
    fields.add(field);
    return field;
  }

  /**
   * Uses a linear search that matches the name with Objects.equals and the type by identity.
   * Calling it again with the same pair returns the same instance.
   */
  private CustomField<?> field(String name, CustomFieldType type) {
    return fields.stream()
            .filter(field -> Objects.equals(field.name(), name))
            .filter(field -> field.type() == type).findAny()
            .orElseGet(() -> addNewField(name, type));
  }

}
