/*
 * Groups the string, text, number and timestamp fields of one parent behind typed accessors, each
 * delegating to a repository supplied by the subclass. The subclass also supplies id, locking and
 * persistence through ICustomFieldParent. The bulk operations walk a list of definitions, or
 * another container's fields, and resolve each entry to a CustomField of this parent through its
 * CustomFieldType. They then create or set that field inside the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFields;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldDefinition;
import ch.veltavan.ivy.workflow.internal.custom.field.ICustomFieldsInternal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract container for all custom fields
 *
 */
abstract class AbstractCustomFields implements ICustomFieldsInternal, ICustomFieldParent
{
  private final CustomFieldRepository<String, ?, ICustomStringField> stringRepository;
  /**
   * Text fields also yield ICustomStringField objects, but they go through their own repository,
   * apart from plain string fields.
   */
  private final CustomFieldRepository<String, ?, ICustomStringField> textRepository;
  private final CustomFieldRepository<Number, ?, ICustomNumberField> numberRepository;
  private final CustomFieldRepository<Date, ?, ICustomTimestampField> timestampRepository;

  AbstractCustomFields(
          CustomFieldRepository<String, ?, ICustomStringField> stringRepository,
          CustomFieldRepository<String, ?, ICustomStringField> textRepository,
          CustomFieldRepository<Number, ?, ICustomNumberField> numberRepository,
          CustomFieldRepository<Date, ?, ICustomTimestampField> timestampRepository)
  {
    this.stringRepository = stringRepository;
    this.textRepository = textRepository;
    this.numberRepository = numberRepository;
    this.timestampRepository = timestampRepository;
  }

  @Override
  public ICustomStringField stringField(String name)
  {
    return stringRepository.get(this, name);
  }

  @Override
  public ICustomStringField textField(String name)
  {
    return textRepository.get(this, name);
  }

  @Override
  public ICustomNumberField numberField(String name)
  {
    return numberRepository.get(this, name);
  }

  @Override
  public ICustomTimestampField timestampField(String name)
  {
    return timestampRepository.get(this, name);
  }

  @Override
  public List<ICustomField<?>> all()
  {
    // Opens one transaction on the parent's persistency service, so all four repository reads
    // share it.
    return getPersistencyService().tx().executeAndGet(this::all);
  }

  private List<ICustomField<?>> all(IPersistentTransaction tx)
  {
    // The result is ordered by kind: all string fields first, then text, number and timestamp
    // fields.
    List<ICustomField<?>> fields = new ArrayList<>();
    fields.addAll(stringRepository.all(tx, this));
    fields.addAll(textRepository.all(tx, this));
    fields.addAll(numberRepository.all(tx, this));
    fields.addAll(timestampRepository.all(tx, this));
    return fields;
  }

  @Override
  public void copyFrom(IPersistentTransaction tx, ICustomFields customFields)
  {
    // Reads the source container's fields and values in transactions of its own, then creates each
    // field here inside tx. create inserts a row without looking for an existing one of that name.
    customFields.all().forEach(field -> copyFrom(tx, field));
  }

  @Override
  public void createAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields)
  {
    customFields.forEach(field -> create(tx, field));
  }

  @Override
  public void setAll(IPersistentTransaction tx, List<CustomFieldDefinition> customFields)
  {
    // Unlike createAll, each definition goes through CustomField.set. A null value deletes an
    // existing row, and a non-null value creates or updates one.
    customFields.forEach(field -> set(tx, field));
  }

  private void create(IPersistentTransaction tx, CustomFieldDefinition field)
  {
    customField(field).create(tx, field.getValue());
  }

  private void set(IPersistentTransaction tx, CustomFieldDefinition field)
  {
    customField(field).set(tx, field.getValue());
  }

  private CustomField<?, ?, ?> customField(CustomFieldDefinition field)
  {
    // The cast relies on the type returning a CustomField for this parent. The value type stays
    // open because it comes from the definition.
    return (CustomField<?, ?, ?>)field.getType().customField(this, field.getName());
  }

  private void copyFrom(IPersistentTransaction tx, ICustomField<?> customField)
  {
    customField(customField).create(tx, customField.getOrNull());
  }

  private CustomField<Object, ?, ?> customField(ICustomField<?> from)
  {
    return (CustomField<Object, ?, ?>)from.type().customField(this, from.name());
  }

}
