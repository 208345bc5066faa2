/*
 * Translates the source-language values of CMS content objects into several target languages and
 * pairs each translation with the value already stored for that language. The request's URIs are
 * resolved to content objects, and their source strings are read in order. One asynchronous
 * translation per target language is started on a shared executor before any result is awaited.
 * Results are then regrouped per content object by list position, so each translated list must
 * keep the order of the source list.
 */
package ch.veltavan.ivy.cms.editor.lsp.translate;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsTranslationRequest;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsTranslationResponse;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsTranslationResponse.TranslatedValue;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.request.async.IvyAsyncExecutor;
import ch.veltavan.ivy.translation.service.TranslationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

public class CmsTranslation {

  private record TranslatedValues(String targetLanguageTag, List<String> values) {}

  private record FutureTranslatedValues(String targetLanguageTag, CompletableFuture<List<String>> values) {}

  /**
   * Shared by all calls and built on the job manager's immediate executor service, with automatic
   * shutdown turned off.
   */
  private static final IvyAsyncExecutor EXECUTOR = IvyAsyncExecutor.create()
          .executor(IJobManager.instance().immediateJobExecutorService(),
                  IvyAsyncExecutor.ExecutorOptions.builder().shutdownAutomatically(false).build());

  public static List<CmsTranslationResponse> translate(ContentManagementSystem cms,
          CmsTranslationRequest translationObject, TranslationService translationService) {

    // URIs with no content object are dropped, and the order of this list fixes the index used to
    // pick each object's translation later.
    List<ContentObject> contentObjects = contentObjects(cms, translationObject.uris());
    Locale sourceLocale = Locale.forLanguageTag(translationObject.sourceLanguageTag());

    List<TranslatedValues> translatedValues = translatedValues(translationObject.targetLanguageTags(),
            contentObjects, sourceLocale, translationService);

    return translatedContentObjects(contentObjects, translatedValues);
  }

  private static List<ContentObject> contentObjects(ContentManagementSystem cms, Set<String> uris) {
    return uris.stream()
            .map(uri -> cms.get(uri))
            .flatMap(Optional::stream)
            .toList();
  }

  private static List<TranslatedValues> translatedValues(Set<String> targetLanguageTags,
          List<ContentObject> contentObjects, Locale sourceLocale, TranslationService translationService) {

    // Each source string sits at the same index as its content object, and the whole list goes to
    // the translation service in one batch per language.
    List<String> sourceValues = contentObjects.stream()
            .map(contentObject -> contentObject.value().get(sourceLocale).read().string())
            .toList();
    List<FutureTranslatedValues> futureTranslatedValues =
            futureTranslatedValues(targetLanguageTags, sourceValues, sourceLocale, translationService);

    return resolveTranslatedValues(futureTranslatedValues);
  }

  private static List<FutureTranslatedValues> futureTranslatedValues(Set<String> targetLanguageTags,
          List<String> sourceValues, Locale sourceLocale, TranslationService translationService) {
    // toList forces every future to be created here, so all languages are submitted before
    // resolveTranslatedValues blocks on the first one.
    return targetLanguageTags.stream()
            .map(targetLanguageTag -> new FutureTranslatedValues(targetLanguageTag,
                    EXECUTOR.get(() -> translationService.translate(sourceValues)
                            .from(sourceLocale)
                            .to(Locale.forLanguageTag(targetLanguageTag)))))
            .toList();
  }

  private static List<TranslatedValues> resolveTranslatedValues(
          List<FutureTranslatedValues> futureTranslatedValues) {
    return futureTranslatedValues.stream()
            .map(futureValues -> {
              try {
                // Waits for each language in turn; the first failure or interrupt is rethrown
                // unchecked with the language tag and aborts the whole translation.
                return new TranslatedValues(futureValues.targetLanguageTag(), futureValues.values().get());
              } catch (InterruptedException | ExecutionException ex) {
                throw new RuntimeException("Translation failed for: " + futureValues.targetLanguageTag(), ex);
              }
            })
            .toList();
  }

  private static List<CmsTranslationResponse> translatedContentObjects(List<ContentObject> contentObjects,
          List<TranslatedValues> translatedValues) {
    var translatedContentObjects = new ArrayList<CmsTranslationResponse>();
    // With two objects and targets "de" and "fr", this builds two responses, each holding a "de"
    // and an "fr" entry.
    for (int i = 0; i < contentObjects.size(); i++) {
      ContentObject contentObject = contentObjects.get(i);
      translatedContentObjects.add(new CmsTranslationResponse(contentObject.uri(),
              valuesOfContentObject(translatedValues, contentObject, i)));
    }
    return translatedContentObjects;
  }

  private static Map<String, TranslatedValue> valuesOfContentObject(List<TranslatedValues> translatedValues,
          ContentObject contentObject, int valueIndex) {
    // Keys come from the target language tags, so each tag appears at most once. Each entry pairs
    // the object's current value in that language with the translated string at valueIndex; for
    // index 1 and "fr" values [a, b], the translation is b.
    return translatedValues.stream()
            .collect(Collectors.toMap(TranslatedValues::targetLanguageTag,
                    values -> new TranslatedValue(
                            contentObject.value()
                                    .get(Locale.forLanguageTag(values.targetLanguageTag()))
                                    .read().string(),
                            values.values().get(valueIndex))));
  }
}
