package ch.veltavan.ivy.workflow.localized;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.internal.localized.memory.MemoryLocalizedStrings;

import java.util.Locale;
import java.util.function.Supplier;

/**
 * A group of localized Strings, one for each {@link Locale} you add or update.
 */
@PublicAPI
public interface ILocalizedStrings
{
  /**
   * Provides access to a list of the used languages.
   * 
   * @return an iterable of {@link Locale} instances
   */
  @PublicAPI
  Iterable<Locale> locales();

  /**
   * Provides the content for a set language
   * 
   * @param language of the content to return
   * @return the localized this content in the specified Language
   */
  @PublicAPI
  String get(Locale language);

  /**
   * Sets the content for a specified language
   * 
   * @param language the language of the content to set
   * @param value the content to set
   */
  @PublicAPI
  void set(Locale language, String value);

  /**
   * Sets the default content to all languages.
   * 
   * @param value the ivy script expression to set
   */
  @PublicAPI
  void expandAndSet(String value);

  /**
   * The the content to the currently set Session Locale
   */
  @PublicAPI
  String current();

  /**
   * Sets the content for the current Session Locale
   * 
   * @param value content to set
   */
  @PublicAPI void current(String value);
  
  /**
   * Static factory, so callers get an in-memory group without naming an implementation class. The
   * supplier is passed unchanged to MemoryLocalizedStrings, which decides when and how often it is
   * called.
   */
  public static ILocalizedStrings create(Supplier<String> defaultValue) {
    return MemoryLocalizedStrings.create(defaultValue);
  }

}
