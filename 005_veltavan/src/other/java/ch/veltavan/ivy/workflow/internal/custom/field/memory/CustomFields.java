/*
 * Holds custom fields in memory and creates each one lazily the first time it is looked up by name
 * and type. The typed accessors share one lookup and cast its result to the interface for that
 * type. all() reports only fields whose isPresent is true, so a field that was looked up but never
 * set stays hidden. Every set, copy and create path turns its input into CustomFieldDefinition
 * objects and applies them one at a time through the definition's type.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.memory;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldValue;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class CustomFields implements ICustomFieldsInternal {

  /**
   * One entry per name and type pair; the same name under two types gives two separate fields.
   */
  private final List<CustomField<?>> fields = new ArrayList<>();
  private final IMetaProvider metaProvider;

  public CustomFields(IMetaProvider metaProvider) {
    this.metaProvider = metaProvider;
  }

  @Override
  public ICustomStringField stringField(String name) {
    return (ICustomStringField) field(name, CustomFieldType.STRING);
  }

  @Override
  public ICustomStringField textField(String name) {
    // TEXT fields are handed out through the same string interface as STRING fields.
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

  private CustomField<?> field(String name, CustomFieldType type) {
    // A match needs both name and type; since addNewField runs only when no match exists, each
    // pair appears at most once.
    return fields.stream()
            .filter(field -> Objects.equals(field.name(), name))
            .filter(field -> field.type() == type)
            .findAny()
            .orElseGet(() -> addNewField(name, type));
  }

  private CustomField<?> addNewField(String name, CustomFieldType type) {
    CustomField<?> field = CustomField.create(name, type, metaProvider);
    fields.add(field);
    return field;
  }

  @Override
  public List<ICustomField<?>> all() {
    // Fields created by a lookup stay in the list even if never set, so isPresent is what hides
    // them here.
    return fields.stream()
            .filter(CustomField::isPresent)
            .collect(Collectors.<ICustomField<?>>toList());
  }

  @Override
  public void set(List<CustomFieldValue> values) {
    // A null element is rejected before any field is touched.
    API.checkParameterDoesNotContainNull(values, "values");
    setAll(toCustomFieldDefinitions(values));
  }

  @Override
  public void set(CustomFieldValue... values) {
    set(Arrays.asList(values));
  }

  @Override
  public void copyFrom(IPersistentTransaction tx, ICustomFields customFields) {
    // Copies the name, type and current value, null when unset, of each present source field;
    // fields present here but absent from the source keep their values.
    List<CustomFieldDefinition> fieldDefinitions = customFields.all().stream()
            .map(field -> new CustomFieldDefinition(field.name(), field.type(), (Object) field.getOrNull()))
            .toList();
    setAll(fieldDefinitions);
  }

  @Override
  public void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields) {
    setAll(customFields);
  }

  @Override
  public void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields) {
    setAll(customFields);
  }

  private void setAll(List<CustomFieldDefinition> customFields) {
    // Definitions are applied in list order, so a later definition for the same name and type
    // overwrites an earlier value.
    customFields.forEach(this::set);
  }

  private void set(CustomFieldDefinition fieldDef) {
    // Resolution is delegated to the definition's type, which receives this collection and the
    // name; the value is then set on the field it returns.
    fieldDef.getType().customField(this, fieldDef.getName())
            .set(fieldDef.getValue());
  }
}
