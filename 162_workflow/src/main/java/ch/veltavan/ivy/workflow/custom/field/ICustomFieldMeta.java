package ch.veltavan.ivy.workflow.custom.field;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMetaContext;

import java.util.Comparator;
import java.util.Set;

@PublicAPI
public interface ICustomFieldMeta
{
  /**
   * Both comparators use natural String order. A null label or name throws a NullPointerException
   * when compared.
   */
  @PublicAPI
  static Comparator<ICustomFieldMeta> BY_LABEL = Comparator.comparing(ICustomFieldMeta::label);

  @PublicAPI
  static Comparator<ICustomFieldMeta> BY_NAME = Comparator.comparing(ICustomFieldMeta::name);

  /**
   * @return the name of this custom field meta
   */
  @PublicAPI
  String name();

  /**
   * @return the label name of this custom field meta
   */
  @PublicAPI
  String label();

  /**
   * @return the description of this custom field meta
   */
  @PublicAPI
  String description();

  /**
   * @return the category name of this custom field meta
   */
  @PublicAPI
  String category();

  /**
   * @return the type of this custom field meta
   */
  @PublicAPI
  CustomFieldType type();

  /**
   * Checks if this field is hidden.
   * @return {@code true} if this field is hidden or {@code false} if this field is visible
   */
  @PublicAPI
  boolean isHidden();

  /**
   * Gets the value of an individual meta entry
   *
   * @return the attribute value
   */
  @PublicAPI
  String attribute(String name);

  /**
   * Gets the names of all individual meta entries
   *
   * @return all attribute names
   */
  @PublicAPI
  Iterable<String> attributeNames();

  /**
   * The caller chooses T, and nothing here ties it to type(). It has to match the valueType() of
   * this field's type.
   */
  @PublicAPI
  <T> ICustomFieldValues<T> values();

  /**
   * @return meta of all known task custom fields
   */
  @PublicAPI
  static Set<ICustomFieldMeta> tasks()
  {
    // These static lookups read the current CustomFieldMetaContext, so the returned sets depend on
    // the context of the calling thread.
    return CustomFieldMetaContext.current().tasks();
  }

  /**
   * @return meta of all known case custom fields
   */
  @PublicAPI
  static Set<ICustomFieldMeta> cases()
  {
    return CustomFieldMetaContext.current().cases();
  }

  /**
   * @return meta of all known start custom fields
   */
  @PublicAPI
  static Set<ICustomFieldMeta> starts()
  {
    return CustomFieldMetaContext.current().starts();
  }
}
