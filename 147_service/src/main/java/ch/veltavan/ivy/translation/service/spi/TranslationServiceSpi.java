/*
 * Contract that each translation provider implements. The public service and its builders delegate
 * every query and translation to it, with text lists and document streams going through separate
 * translate overloads.
 */
package ch.veltavan.ivy.translation.service.spi;

import ch.veltavan.ivy.translation.service.schema.TranslationServiceSchema;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface TranslationServiceSpi {

  String id();

  String displayName();

  List<Locale> supportedLanguages();

  List<String> translate(List<String> texts, TranslationServiceData.Translate translation, Map<String, Object> parameters);

  List<String> supportedFileExtensions();

  InputStream translate(TranslationServiceData.Source source, TranslationServiceData.Translate translate, Map<String, Object> parameters);

  /**
   * Unless overridden, the shared endpoint and API key schema is returned.
   */
  default Class<?> schema() {
    return TranslationServiceSchema.class;
  }
}
