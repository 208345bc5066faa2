package ch.veltavan.ivy.translation.service;

import java.util.Locale;

/**
 * Fluent API for translations with {@link TranslationService}.
 *
 * @param <T> the {@link Translation}
 */
public interface Translation<T extends Translation<T, R>, R> {

  /**
   * Indicates the source language from which should be translated.
   * 
   * @see TranslationService#supportedLanguages()
   */
  T from(Locale from);

  /**
   * Adds a parameter that is passed to the translation service.
   * 
   * @see #to(Locale)
   */
  T parameter(String key, Object value);

  /**
   * Translates with the translation service into the desired locale.
   */
  R to(Locale to);
}
