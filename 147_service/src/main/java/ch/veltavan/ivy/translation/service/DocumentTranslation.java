package ch.veltavan.ivy.translation.service;

import java.io.InputStream;

/**
 * Fluent API for translating documents with a {@link TranslationService}.
 * 
 * <pre>
 * TranslationService deepL = TranslationService.find("deepl").orElseThrow();
 * InputStream in = new FileInputStream("report.pdf");
 * InputStream translatedDocInGerman = deepL.translate("report.pdf", in)
 *   .from(Locale.US)
 *   .to(Locale.GERMAN);
 * </pre>
 *
 * @see TranslationService
 */
public interface DocumentTranslation extends Translation<DocumentTranslation, InputStream> {}
