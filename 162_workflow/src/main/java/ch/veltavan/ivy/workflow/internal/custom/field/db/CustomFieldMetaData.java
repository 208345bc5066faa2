/*
 * Describes each storable kind of custom field as one object. It bundles the kind's
 * CustomFieldType and the entity class it is stored in, along with functions to build the field
 * wrapper and the entity, read name and value, write the value and compare values. Eight constants
 * cover string, text, number and timestamp for both tasks and cases. CustomField uses one of them
 * for all its persistence work, and its compareAndSet relies on notEqual.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomNumberField;
import ch.veltavan.ivy.workflow.custom.field.ICustomStringField;
import ch.veltavan.ivy.workflow.custom.field.ICustomTimestampField;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTimestampFieldData;

import java.util.Date;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * All meta information for one custom field type
 *
 * @param <T> the value type of the customfield
 * @param <D> the IPersistentChildObject data class used to store the values
 * @param <C> the interface of the customfield
 */
class CustomFieldMetaData<T, D extends IPersistentChildObject, C extends ICustomField<T>>
{
  /**
   * String and text kinds share the CustomStringField constructor and plain Objects.equals. They
   * differ only in type and data class, so each is stored in its own entity type.
   */
  static final CustomFieldMetaData<String, TaskCustomStringFieldData, ICustomStringField> TASK_STRING = new CustomFieldMetaData<>(
          CustomFieldType.STRING,
          CustomStringField::new,
          TaskCustomStringFieldData.class,
          TaskCustomStringFieldData::new,
          TaskCustomStringFieldData::getValue,
          TaskCustomStringFieldData::getName,
          TaskCustomStringFieldData::setValue,
          Objects::equals);

  static final CustomFieldMetaData<String, TaskCustomTextFieldData, ICustomStringField> TASK_TEXT = new CustomFieldMetaData<>(
          CustomFieldType.TEXT,
          CustomStringField::new,
          TaskCustomTextFieldData.class,
          TaskCustomTextFieldData::new,
          TaskCustomTextFieldData::getValue,
          TaskCustomTextFieldData::getName,
          TaskCustomTextFieldData::setValue,
          Objects::equals);

  /**
   * Number and timestamp kinds compare with the helpers below instead of equals, so values are
   * matched numerically or by instant.
   */
  static final CustomFieldMetaData<Number, TaskCustomNumberFieldData, ICustomNumberField> TASK_NUMBER = new CustomFieldMetaData<>(
          CustomFieldType.NUMBER,
          CustomNumberField::new,
          TaskCustomNumberFieldData.class,
          TaskCustomNumberFieldData::new,
          TaskCustomNumberFieldData::getValue,
          TaskCustomNumberFieldData::getName,
          TaskCustomNumberFieldData::setValue,
          CustomFieldMetaData::equalNumber);

  static final CustomFieldMetaData<Date, TaskCustomTimestampFieldData, ICustomTimestampField> TASK_TIMESTAMP = new CustomFieldMetaData<>(
          CustomFieldType.TIMESTAMP,
          CustomTimestampField::new,
          TaskCustomTimestampFieldData.class,
          TaskCustomTimestampFieldData::new,
          TaskCustomTimestampFieldData::getValue,
          TaskCustomTimestampFieldData::getName,
          TaskCustomTimestampFieldData::setValue,
          CustomFieldMetaData::equalTimestamp);

  /**
   * The case constants mirror the task ones entry for entry, changing only the data classes.
   */
  static final CustomFieldMetaData<String, CaseCustomStringFieldData, ICustomStringField> CASE_STRING = new CustomFieldMetaData<>(
          CustomFieldType.STRING,
          CustomStringField::new,
          CaseCustomStringFieldData.class,
          CaseCustomStringFieldData::new,
          CaseCustomStringFieldData::getValue,
          CaseCustomStringFieldData::getName,
          CaseCustomStringFieldData::setValue,
          Objects::equals);

  static final CustomFieldMetaData<String, CaseCustomTextFieldData, ICustomStringField> CASE_TEXT = new CustomFieldMetaData<>(
          CustomFieldType.TEXT,
          CustomStringField::new,
          CaseCustomTextFieldData.class,
          CaseCustomTextFieldData::new,
          CaseCustomTextFieldData::getValue,
          CaseCustomTextFieldData::getName,
          CaseCustomTextFieldData::setValue,
          Objects::equals);

  static final CustomFieldMetaData<Number, CaseCustomNumberFieldData, ICustomNumberField> CASE_NUMBER = new CustomFieldMetaData<>(
          CustomFieldType.NUMBER,
          CustomNumberField::new,
          CaseCustomNumberFieldData.class,
          CaseCustomNumberFieldData::new,
          CaseCustomNumberFieldData::getValue,
          CaseCustomNumberFieldData::getName,
          CaseCustomNumberFieldData::setValue,
          CustomFieldMetaData::equalNumber);

  static final CustomFieldMetaData<Date, CaseCustomTimestampFieldData, ICustomTimestampField> CASE_TIMESTAMP = new CustomFieldMetaData<>(
          CustomFieldType.TIMESTAMP,
          CustomTimestampField::new,
          CaseCustomTimestampFieldData.class,
          CaseCustomTimestampFieldData::new,
          CaseCustomTimestampFieldData::getValue,
          CaseCustomTimestampFieldData::getName,
          CaseCustomTimestampFieldData::setValue,
          CustomFieldMetaData::equalTimestamp);

  private final EntityConstructor<T, D> entityConstructor;
  private final CustomFieldConstructor<T, D, C> customFieldConstructor;
  private final Function<D, T> valueGetter;
  private final Function<D, String> nameGetter;
  /**
   * Typed to return the entity, so each referenced setValue must return the object to persist.
   * CustomField.update writes that returned object.
   */
  private final BiFunction<D, T, D> valueSetter;
  /**
   * The Boolean result is boxed so that Objects::equals and the static helpers fit as a
   * BiFunction.
   */
  private final BiFunction<T, T, Boolean> equal;
  private final Class<D> entityType;
  private final CustomFieldType type;

  private CustomFieldMetaData(CustomFieldType type,
          CustomFieldConstructor<T, D, C> customFieldConstructor,
          Class<D> entityType,
          EntityConstructor<T, D> entityConstructor,
          Function<D, T> valueGetter,
          Function<D, String> nameGetter,
          BiFunction<D, T, D> valueSetter,
          BiFunction<T, T, Boolean> equal)
  {
    this.type = type;
    this.customFieldConstructor = customFieldConstructor;
    this.entityType = entityType;
    this.entityConstructor = entityConstructor;
    this.valueGetter = valueGetter;
    this.nameGetter = nameGetter;
    this.valueSetter = valueSetter;
    this.equal = equal;
  }

  /**
   * The metadata to store in the new field is passed in explicitly, not taken from this instance.
   * It goes straight to the constructor reference, for example CustomNumberField::new.
   */
  public C createCustomField(CustomFieldMetaData<T, D, C> metaData, ICustomFieldParent parent, String name)
  {
    return customFieldConstructor.apply(metaData, parent, name);
  }

  D createData(long id, long parentId, String fieldName, T value)
  {
    // id and parentId are boxed to Long for EntityConstructor. CustomField passes the next key and
    // the parent's id here.
    return entityConstructor.apply(id, parentId, fieldName, value);
  }

  D setValue(D data, T value)
  {
    return valueSetter.apply(data, value);
  }

  T getValue(D data)
  {
    return valueGetter.apply(data);
  }

  String getName(D data)
  {
    return nameGetter.apply(data);
  }

  CustomFieldType type()
  {
    return type;
  }

  Class<D> entityType()
  {
    return entityType;
  }

  /**
   * Negates the kind's equality function. CustomField.compareAndSet returns false without writing
   * when this is true.
   */
  public boolean notEqual(T currentValue, T expectedValue)
  {
    return !equal.apply(currentValue, expectedValue);
  }

  /**
   * Two nulls count as equal, and exactly one null as unequal. Otherwise NumberUtil.compare
   * decides, so the result does not depend on equals of the Number classes involved. Example:
   * (null, null) returns true at the identity check, and (null, 5) returns false at the null
   * check.
   */
  public static boolean equalNumber(Number currentValue, Number expectedValue)
  {
    // takes care of equal
    if (currentValue == expectedValue)
    {
      return true;
    }

    // check for at least one null value
    if (currentValue == null || expectedValue == null)
    {
      return false;
    }

    // compare the numeric values
    if (NumberUtil.compare(currentValue, expectedValue) == 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Uses the same null rules as equalNumber, then lets equal instants match even where equals says
   * no. For example, java.sql.Timestamp.equals returns false for a plain Date argument, but two
   * values with the same getTime() still compare equal here.
   */
  public static boolean equalTimestamp(Date currentValue, Date expectedValue)
  {
    // takes care of equal or null values
    if (Objects.equals(currentValue, expectedValue))
    {
      return true;
    }

    // check for at least one null value
    if (currentValue == null || expectedValue == null)
    {
      return false;
    }

    // compare the milliseconds
    if (currentValue.getTime() == expectedValue.getTime())
    {
      return true;
    }

    return false;
  }

  interface EntityConstructor<T, D extends IPersistentChildObject>
  {
    /**
     * The data class constructor references above must accept these in this order: key, parent id,
     * field name, value.
     */
    D apply(Long id, Long parentId, String name, T value);
  }

  /**
   * Lets wrapper constructors such as CustomStringField::new be stored per kind and called through
   * createCustomField.
   */
  interface CustomFieldConstructor<T, D extends IPersistentChildObject, C extends ICustomField<T>>
  {
    C apply(CustomFieldMetaData<T, D, C> metaData, ICustomFieldParent parent, String name);
  }
}
