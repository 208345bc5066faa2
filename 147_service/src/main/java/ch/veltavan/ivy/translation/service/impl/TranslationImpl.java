/*
 * Holds the state shared by the fluent builders: the provider, a parameter map and the source
 * locale. from and parameter fill this state, and each subclass's to reads it.
 */
package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.translation.service.Translation;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class TranslationImpl<T extends Translation<T, R>, R> implements Translation<T, R> {

  protected final TranslationServiceSpi spi;
  /**
   * A repeated key overwrites its earlier value. Entries stay in the map across several to calls
   * on the same builder.
   */
  protected final Map<String, Object> parameters = new HashMap<>();
  protected Locale from;

  public TranslationImpl(TranslationServiceSpi spi) {
    this.spi = spi;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T from(Locale from) {
    this.from = from;
    // The cast works because each subclass passes itself as T.
    return (T) this;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T parameter(String key, Object value) {
    parameters.put(key, value);
    return (T) this;
  }

  @Override
  public abstract R to(Locale to);
}
