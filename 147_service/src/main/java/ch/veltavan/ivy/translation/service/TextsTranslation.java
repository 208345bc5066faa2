package ch.veltavan.ivy.translation.service;

import java.util.List;

/**
 * Fluent API for translating texts with a {@link TranslationService}.
 * 
 * <pre>
 * TranslationService deepL = TranslationService.find("deepl").orElseThrow();
 * var frenchTranslations = deepL.translate(List.of("first", "second")).from(Locale.US).to(Locale.FRENCH);
 * </pre>
 *
 * @see TranslationService
 */
public interface TextsTranslation extends Translation<TextsTranslation, List<String>> {}
