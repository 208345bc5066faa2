/*
 * Exposes one provider as a TranslationService. Identity, language and file extension queries go
 * straight to the provider. Each translate call creates a fresh builder bound to that provider, so
 * builders never share parameters or locales.
 */
package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.translation.service.DocumentTranslation;
import ch.veltavan.ivy.translation.service.TextTranslation;
import ch.veltavan.ivy.translation.service.TextsTranslation;
import ch.veltavan.ivy.translation.service.TranslationService;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class TranslationServiceImpl implements TranslationService {

  private final TranslationServiceSpi spi;

  public TranslationServiceImpl(TranslationServiceSpi spi) {
    this.spi = spi;
  }

  @Override
  public String id() {
    return spi.id();
  }

  @Override
  public String displayName() {
    return spi.displayName();
  }

  @Override
  public List<Locale> supportedLanguages() {
    return spi.supportedLanguages();
  }

  @Override
  public TextTranslation translate(String text) {
    // The text is only stored here; the provider is not called until to runs on the returned
    // builder.
    return new TextTranslationImpl(spi, text);
  }

  @Override
  public TextsTranslation translate(List<String> texts) {
    return new TextsTranslationImpl(spi, texts);
  }

  @Override
  public List<String> supportedFileExtensions() {
    return spi.supportedFileExtensions();
  }

  @Override
  public DocumentTranslation translate(String fileName, InputStream in) {
    return new DocumentTranslationImpl(spi, fileName, in);
  }
}
