package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Fetching a field by name does not create it; the field only exists once a value is set. STRING
 * and TEXT both hold strings, so the accessor used decides which kind is stored.
 */
@PublicAPI
public interface ICustomFields
{
  /**
   * Gets an existing custom string field or implicitly creates a custom string field by
   * {@link ICustomStringField#set(String)}
   *
   * @param name of the custom (string) field
   * @return the existing custom field
   * @see #textField(String)
   */
  @PublicAPI
  ICustomStringField stringField(String name);

  /**
   * Gets an existing custom text field or implicitly creates a custom text field by
   * {@link ICustomStringField#set(String)}
   *
   * @param name of the custom (text) field
   * @return the existing custom field
   * @see #stringField(String)
   */
  @PublicAPI
  ICustomStringField textField(String name);

  /**
   * Gets an existing custom number field or implicitly creates a custom number field by
   * {@link ICustomNumberField#set(Number)}
   *
   * @param name of the custom number field
   * @return the existing custom field
   */
  @PublicAPI
  ICustomNumberField numberField(String name);

  /**
   * Gets an existing custom date-time / timestamp field or implicitly creates a custom timestamp
   * field by {@link ICustomTimestampField#set(Date)}.
   *
   * @param name of the custom timestamp field
   * @return the existing custom field
   */
  @PublicAPI
  ICustomTimestampField timestampField(String name);

  /**
   * Gets all custom fields of this parent / workflow data entity
   *
   * @see #stringField(String)
   * @see #textField(String)
   * @see #timestampField(String)
   * @see #numberField(String)
   */
  @PublicAPI
  List<ICustomField<?>> all();

  @Override
  @PublicAPI
  public int hashCode();

  @Override
  @PublicAPI
  public String toString();
}
