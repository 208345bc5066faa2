package ch.veltavan.ivy.cm.exec;

import ch.veltavan.api.PublicAPI;

import java.util.Locale;

/**
 * Interface that allows to decorate the retrieval of
 * a content object value retrieving context specific
 * (RFC2396) encoded and context sensitive links to a content object value.
 */
@PublicAPI
public interface ReferenceResolver
{
  /**
   * Provides a locale that should be used to retrieve the value of the content object.
   *
   * @param locale locale of the referenced
   *
   * @return this instance for convenience chaining of operations
   */
  @PublicAPI
  ReferenceResolver locale(Locale locale);

  /**
   * Provides a locale String that should be used to retrieve the value of the content object.
   *
   * @param locale string that will be parsed to a {@link Locale} to retrieve a content object value from a content object
   * @return this instance for convenience chaining of operations
   */
  @PublicAPI
  ReferenceResolver locale(String locale);

  /**
   * retrieves the link to the content object value.
   *
   * @return the link to the content object value
   */
  @PublicAPI
  String get();
}
