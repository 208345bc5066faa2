/*
 * Record implementations of the translation data types: a from/to locale pair and a source holding
 * a file name with its stream.
 */
package ch.veltavan.ivy.translation.service.spi.impl;

import ch.veltavan.ivy.translation.service.spi.TranslationServiceData;

import java.io.InputStream;
import java.util.Locale;

public interface TranslationServiceDataImpl
{

  record TranslateImpl(Locale from, Locale to) implements TranslationServiceData.Translate {
  }

  record SourceImpl(String fileName, InputStream in) implements TranslationServiceData.Source {
  }
}
