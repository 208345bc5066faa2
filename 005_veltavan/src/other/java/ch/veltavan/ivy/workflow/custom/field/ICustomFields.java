package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Manages CustomFields for this DB-object
 */
@PublicAPI
public interface ICustomFields
{
  /**
   * Get or create a custom field of type string.
   */
  @PublicAPI
  ICustomStringField stringField(String fieldname);

  /**
   * Get or create a custom field of type text (LONG_STRING).
   */
  @PublicAPI
  ICustomStringField textField(String fieldname);

  /**
   * Get or create a custom field of type number.
   */
  @PublicAPI
  ICustomNumberField numberField(String fieldname);

  /**
   * Get or create a custom field of type timestamp.
   */
  @PublicAPI
  ICustomTimestampField timestampField(String fieldname);

  /**
   * Set the values of multiple custom fields.
   * <p>
   * Already set but not specified values will be deleted.
   * </p>
   * 
   * @param values all the values that should be set, thus there should be at least one
   * @throws CustomFieldTypeMismatchException if one of the given value types does not match
   *         to an existing field's type
   */
  @PublicAPI
  void set(List<CustomFieldValue> values);

  /**
   * Set the values of multiple custom fields.
   * <p>
   * Already set but not specified values will be deleted.
   * </p>
   * 
   * @param values all the values that should be set, thus there should be at least one
   * @throws CustomFieldTypeMismatchException if one of the given value types does not match
   *         to an existing field's type
   */
  @PublicAPI
  void set(CustomFieldValue... values);

  /**
   * Get a list of all (alphabetically ordered) custom fields
   */
  @PublicAPI
  List<ICustomField<?>> all();

  @Override
  @PublicAPI
  int hashCode();

  @Override
  @PublicAPI
  String toString();

}
