package ch.veltavan.ivy.cm.exec;

import ch.veltavan.api.PublicAPI;

import java.util.Locale;

/**
 * Interface that allows to decorate the retrieval of
 * a content object value with additional
 * search and replace operations.
 *
 * <p>This can be used to scan for some keywords and
 * replace them.</p>
 */
@PublicAPI
public interface ContentResolver
{
  /**
   * Provides the search and replace operations on the indicated
   * CMS object.
   *
   * @param search the search string to replace
   * @param replace the replace string
   *
   * @return this instance for convenience chaining of operations
   */
  @PublicAPI
  ContentResolver replace(String search, String replace);

  /**
   * retrieves the content with a previous search and replace operations.
   *
   * @return the retrieved value from the CMS with processed search and replace
   */
  @PublicAPI
  String get();

  /**
   * Provides a locale that should be used to retrieve the value of the content object.
   *
   * @param locale that should be used to retrieve a content object value from a content object
   * @return this instance for convenience chaining of operations
   */
  @PublicAPI
  ContentResolver locale(Locale locale);

  /**
   * Provides a locale String that should be used to retrieve the value of the content object.
   *
   * @param locale string that will be parsed to acquire a locale to retrieve a content object value from a content object
   * @return this instance for convenience chaining of operations
   */
  @PublicAPI
  ContentResolver locale(String locale);
}
