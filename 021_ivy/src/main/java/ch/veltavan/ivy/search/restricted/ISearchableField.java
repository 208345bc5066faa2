package ch.veltavan.ivy.search.restricted;

/**
 * A field on which a search can be executed.
 */
public interface ISearchableField
{
  /**
   * The internal name of the field.
   * 
   * This name is used to identify the field inside a searchable system.
   * 
   * @return Name of the field
   */
  String getName();

  /**
   * @return {@code true} if search term within this field can be equipped with wildcards
   */
  boolean useWildcards();

  /**
   * The description for {@link ISearchableField}s can be delivered to users.
   * It will describe the purpose of the field to the user.
   * 
   * @return a (possible translatable) string to describe the field to the user
   */
  String getDescription();
}
