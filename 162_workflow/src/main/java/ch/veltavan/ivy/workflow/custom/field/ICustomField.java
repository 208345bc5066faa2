package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.Optional;

/**
 * The read methods report an unset value consistently: get() is empty, getOrNull() is null,
 * getOrDefault() returns the default, and isPresent() is false. T is the value class of the
 * field's CustomFieldType.
 */
@PublicAPI
public interface ICustomField<T>
{
  /**
   * Gets the value of this custom field
   *
   * @return the value of this custom field, empty if not set
   * @see #getOrNull()
   * @see #isPresent()
   */
  @PublicAPI
  Optional<T> get();

  /**
   * Gets the value of this custom field
   *
   * @return the value of this custom field or <code>null</code> if not set
   */
  @PublicAPI
  T getOrNull();

  /**
   * Gets the value of this custom field
   *
   * @return the value of this custom field or the {@code defaultValue} if not set
   */
  @PublicAPI
  T getOrDefault(T defaultValue);

  /**
   * Checks if this custom field has a value.
   *
   * @return <code>true</code> if a value is present, otherwise <code>false</code>
   * @see #get()
   */
  @PublicAPI
  boolean isPresent();

  /**
   * Sets the value of this custom field
   *
   * @see #delete()
   */
  @PublicAPI
  void set(T value);

  /**
   * Sets the {@code newValue} if this field already has the {@code expectedValue}
   *
   * @return <code>true</code> if the value was set, else <code>false</code>
   */
  @PublicAPI
  boolean compareAndSet(T expectedValue, T newValue);

  /**
   * Deletes the value of this custom field
   *
   * @see #set(Object)
   */
  @PublicAPI
  void delete();

  /**
   * Gets the name of this custom field
   *
   * @return the name of this custom field
   * @see ICustomFields#stringField(String)
   * @see ICustomFields#textField(String)
   * @see ICustomFields#timestampField(String)
   * @see ICustomFields#numberField(String)
   */
  @PublicAPI
  String name();

  /**
   * Gets the type of this custom field
   *
   * @return the custom field type
   */
  @PublicAPI
  CustomFieldType type();

  /**
   * Gets the meta data of this custom field
   */
  @PublicAPI
  ICustomFieldMeta meta();

  @Override
  @PublicAPI
  int hashCode();
}
