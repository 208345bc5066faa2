package ch.veltavan.ivy.translation.service;

/**
 * Fluent API for translating texts with a {@link TranslationService}.
 * 
 * <pre>
 * TranslationService deepL = TranslationService.find("deepl").orElseThrow();
 * String germanText = deepL.translate("Hello Axon Ivy").from(Locale.US).to(Locale.GERMAN);
 * </pre>
 *
 * @see TranslationService
 */
public interface TextTranslation extends Translation<TextTranslation, String> {}
