package ch.veltavan.ivy.cm.exec;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.cm.ContentObjectValue;

import java.util.Locale;
import java.util.Optional;

/**
 * This interface allows either to lookup the localized value of a {@link ch.veltavan.ivy.cm.ContentObject},
 * or to 'resolve' the value of the object in the hierarchy. <br />
 *
 * To retrieve a {@link ContentObjectValue} for the locale that is set in the current session
 * resolve the content object value like {@code  <THE_RESOLVER>.resolve(ISession.current().getContentLocale())
 * }
 */
@PublicAPI
public interface ContentObjectValueResolver
{
  /**
   * Get this {@link ContentObjectValue} without resolving.<br />
   * The value is not resolved if it has a redirect to another {@link ContentObjectValue}.
   *
   * @param locale the locale to lookup the value
   * @see #resolve(Locale)
   * @return the found {@link ContentObjectValue}, or the empty Optional if no named ContentObjectValue exists.
   */
  @PublicAPI
  Optional<ContentObjectValue> get(Locale locale);

  /**
   * Resolves the value for the given {@code locale}.
   * If the value is empty or redirect value,
   * the resolving will look for a value in the parent directories.
   *
   * @param locale the locale to lookup the value
   * @return the found {@link ContentObjectValue}, or the empty Optional if no named ContentObjectValue exists.
   */
  @PublicAPI
  Optional<ContentObjectValue> resolve(Locale locale);

  /**
   * Resolves the value for the given {@code locale}.
   * If the value is empty or redirect value,
   * the resolving will look for a value in the parent directories and
   * will finally use the {@code fallback} as fallback locale to resolve.
   *
   * @param locale the locale to lookup the value
   * @param fallback the fallback locale to use if the {@code locale} misses to resolve
   * @return the found {@link ContentObjectValue},
   * or the resolved value of the 'fallback' locale,
   * or the empty Optional if no named ContentObjectValue exists.
   */
  Optional<ContentObjectValue> resolve(Locale locale, Locale fallback);
}
