package ch.veltavan.ivy.translation.service;

import ch.veltavan.ivy.translation.service.impl.DefaultTranslationService;
import ch.veltavan.ivy.translation.service.impl.TranslationServiceImpl;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;
import ch.veltavan.ivy.translation.service.spi.impl.TranslationServiceSpiRegistry;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Machine translation service.
 */
public interface TranslationService {

  /**
   * Unique identifier of the Translation service.
   */
  String id();

  /**
   * Name of the Translation service.
   */
  String displayName();

  /**
   * Languages that are understood by the translation service source and targets of the translation.
   * 
   * @see #translate(String)
   * @see Translation#from(Locale)
   * @see Translation#to(Locale)
   */
  List<Locale> supportedLanguages();

  /**
   * Allows to translate short texts
   * 
   * @param text the text to translate
   * @return a {@link TextTranslation} that forwards the call to the Translation service and returns the translated text
   */
  TextTranslation translate(String text);

  /**
   * Allows to translate multiple short texts
   * 
   * @param texts the texts to translate
   * @return a {@link TextsTranslation} that forwards the call to the Translation service and returns the translated texts
   */
  TextsTranslation translate(List<String> texts);

  /**
   * 
   * @return The supported file extensions
   */
  List<String> supportedFileExtensions();

  /**
   * Translates a document
   * 
   * @param fileName name of the document including the file extension
   * @param in A stream to the document
   * @return a {@link DocumentTranslation} that returns a stream with the translated document
   */
  DocumentTranslation translate(String fileName, InputStream in);

  /**
   * All available translation services.
   */
  static List<TranslationService> all() {
    // Each call wraps every registered SPI in a new TranslationServiceImpl, so instances are never
    // cached or shared between calls.
    return TranslationServiceSpiRegistry.all().stream()
            .map(TranslationService::toTranslationService)
            .toList();
  }

  /**
   * Finds translation services by id.
   */
  static Optional<TranslationService> find(String service) {
    // The id must match exactly through equals; if several services share an id, findAny may
    // return any one of them.
    return TranslationService.all().stream()
            .filter(s -> s.id().equals(service))
            .findAny();
  }

  /**
   * Default translation service enabled.
   */
  static boolean isDefaultServiceEnabled() {
    // True as soon as a non-blank default id is configured, even if no registered service has that
    // id; defaultService then throws.
    return DefaultTranslationService.enabled();
  }

  /**
   * Default translation service.
   */
  static TranslationService defaultService() {
    // Throws IllegalStateException when no default id is configured or when no service has that
    // id.
    return DefaultTranslationService.current();
  }

  private static TranslationService toTranslationService(TranslationServiceSpi spi) {
    return new TranslationServiceImpl(spi);
  }
}
