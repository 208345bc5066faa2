/*
 * Single-text form of the fluent translation, built on the provider's list translation.
 */
package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.translation.service.TextTranslation;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceData;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.util.List;
import java.util.Locale;

public class TextTranslationImpl extends TranslationImpl<TextTranslation, String> implements TextTranslation {

  private final String text;

  public TextTranslationImpl(TranslationServiceSpi spi, String text) {
    super(spi);
    this.text = text;
  }

  @Override
  public String to(Locale to) {
    var translate = TranslationServiceData.translate(from, to);
    // The text is wrapped as a one-element list, so the first returned entry is its translation.
    // An empty result gives null instead of an exception.
    var translations = spi.translate(List.of(text), translate, parameters);
    if (translations.isEmpty()) {
      return null;
    }
    return translations.get(0);
  }
}
