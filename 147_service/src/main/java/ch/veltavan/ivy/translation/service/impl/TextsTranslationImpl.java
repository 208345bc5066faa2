package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.translation.service.TextsTranslation;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceData;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.util.List;
import java.util.Locale;

public class TextsTranslationImpl extends TranslationImpl<TextsTranslation, List<String>> implements TextsTranslation {

  private final List<String> texts;

  public TextsTranslationImpl(TranslationServiceSpi spi, List<String> texts) {
    super(spi);
    this.texts = texts;
  }

  @Override
  public List<String> to(Locale to) {
    // The SPI's list is returned unchanged; its length and order are not checked against texts.
    return spi.translate(texts, TranslationServiceData.translate(from, to), parameters);
  }
}
