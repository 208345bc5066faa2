/*
 * Document form of the fluent translation. It keeps the file name and stream given at
 * construction, and to passes them to the provider together with the chosen locales and the
 * collected parameters, returning the provider's stream as is.
 */
package ch.veltavan.ivy.translation.service.impl;

import ch.veltavan.ivy.translation.service.DocumentTranslation;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceData;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import java.io.InputStream;
import java.util.Locale;

public class DocumentTranslationImpl extends TranslationImpl<DocumentTranslation, InputStream> implements DocumentTranslation {

  private final String fileName;
  private final InputStream in;

  public DocumentTranslationImpl(TranslationServiceSpi spi, String fileName, InputStream in) {
    super(spi);
    this.fileName = fileName;
    this.in = in;
  }

  @Override
  public InputStream to(Locale to) {
    // The source locale is null here unless from was called first.
    return spi.translate(TranslationServiceData.source(fileName, in), TranslationServiceData.translate(from, to), parameters);
  }
}
