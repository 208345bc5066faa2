/*
 * Implements a translation service against the DeepL HTTP API for both lists of text and whole
 * documents. Text goes out as one JSON post to translate. A document takes three steps in a fixed
 * order: a multipart upload returns an id and a key, a status endpoint is polled once a second
 * until DONE, ERROR or a configured timeout, and the result is then downloaded. The language list
 * is fetched once and kept in a 24-hour cache shared by all calls on this instance. Every HTTP
 * reply passes through checkResponse, so any non-200 status ends the operation with an exception.
 */
package ch.veltavan.ivy.translation.service.deepl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.translation.service.deepl.client.DeepLClient;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLDocumentRequest;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLDocumentStatusResponse;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLDocumentUploadRequest;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLDocumentUploadResponse;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLLanguagesResponse;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLTranslateRequest;
import ch.veltavan.ivy.translation.service.deepl.client.data.DeepLTranslateResponse;
import ch.veltavan.ivy.translation.service.deepl.schema.impl.DeepLTranslationServiceSchema;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceConfig;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceData;
import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.MultiPart;

public class DeepLTranslationService implements TranslationServiceSpi {

  /**
   * Lower-case extensions with no leading dot; List.of makes the list immutable, so callers of
   * supportedFileExtensions cannot change it.
   */
  public static final List<String> SUPPORTED_FILE_EXTENSIONS =
      List.of("docx", "pptx", "xlsx", "pdf", "htm", "html", "txt", "xlf", "xliff", "srt");
  /**
   * Serves as the id, the display name and the key under which pollUntilTranslated looks up this
   * service's configuration.
   */
  public static final String SERVICE_ID = "DeepL";
  /**
   * Config entry read as a long number of seconds; for example, 300 allows five minutes of polling
   * before the document call fails.
   */
  public static final String DOCUMENT_TRANSLATION_TIMEOUT_KEY = "DocumentTranslationTimeout";

  /**
   * Holds one entry under a fixed key, which is dropped 24 hours after it was written, so the next
   * call reloads the list from the service.
   */
  private final Cache<String, List<Locale>> supportedLanguagesCache =
      CacheBuilder.newBuilder().expireAfterWrite(24, TimeUnit.HOURS).build();

  /**
   * Makes the next supportedLanguages call query the service again instead of waiting for the
   * entry to expire.
   */
  public void invalidateSupportedLanguagesCache() {
    supportedLanguagesCache.invalidateAll();
  }

  @Override
  public String id() {
    return SERVICE_ID;
  }

  @Override
  public String displayName() {
    return SERVICE_ID;
  }

  @Override
  public List<Locale> supportedLanguages() {
    try {
      // Cache.get runs requestSupportedLanguages only when the entry is absent; a loader failure
      // reported as ExecutionException is rethrown unchecked.
      return supportedLanguagesCache.get("supportedLanguages", this::requestSupportedLanguages);
    } catch (ExecutionException ex) {
      throw new RuntimeException("Failed to load supported languages", ex);
    }
  }

  private List<Locale> requestSupportedLanguages() {
    try (var response = DeepLClient.current()
            .request()
            .path("languages")
            .get()) {
      checkResponse(response, "languages");
      // Each returned code becomes a Locale via Locale.of, so "de" yields a Locale with language
      // de and no country.
      return response.readEntity(new GenericType<List<DeepLLanguagesResponse>>() {})
              .stream()
              .map(language -> Locale.of(language.language()))
              .toList();
    }
  }

  @Override
  public List<String> translate(
          List<String> text, TranslationServiceData.Translate translate, Map<String, Object> parameters) {
    // A missing source language is passed on as null; parameters must not be null, because the
    // builder copies them with putAll.
    var requestData = DeepLTranslateRequest.builder()
            .text(text)
            .sourceLang(translate.from())
            .targetLang(translate.to())
            .additionalParameters(parameters)
            .build();

    try (var response = DeepLClient.current()
            .request()
            .path("translate")
            .post(javax.ws.rs.client.Entity.json(requestData))) {
      checkResponse(response, "translate");
      var translation = response.readEntity(DeepLTranslateResponse.class);
      // Results keep the order in which the service lists them, one string per entry of the
      // translations array.
      return translation.translations().stream()
              .map(DeepLTranslateResponse.Translation::text)
              .toList();
    }
  }

  @Override
  public List<String> supportedFileExtensions() {
    return SUPPORTED_FILE_EXTENSIONS;
  }

  @Override
  public InputStream translate(TranslationServiceData.Source source, TranslationServiceData.Translate translate,
          Map<String, Object> parameters) {
    // The upload reply carries the document id and key that both the status poll and the download
    // need, so the three steps must run in this order.
    var documentUpload = uploadDocument(source, translate, parameters);
    waitUntilTranslated(documentUpload, source.fileName());
    return downloadDocument(documentUpload);
  }

  private DeepLDocumentUploadResponse uploadDocument(
          TranslationServiceData.Source source, TranslationServiceData.Translate translate, Map<String, Object> parameters) {
    var requestData = DeepLDocumentUploadRequest.builder()
            .fileName(source.fileName())
            .in(source.in())
            .sourceLang(translate.from())
            .targetLang(translate.to())
            .additionalParameters(parameters)
            .build();

    try (var response = DeepLClient.current()
            .request()
            .path("document")
            .post(javax.ws.rs.client.Entity.entity(requestData, requestData.getMediaType()))) {
      checkResponse(response, "document - upload");
      return response.readEntity(DeepLDocumentUploadResponse.class);
    }
  }

  private void waitUntilTranslated(
          DeepLDocumentUploadResponse documentUpload, String fileName) {
    // The form and the request are built once and reused for every status poll, each of which
    // posts document_key to document/{document_id}.
    var requestData = javax.ws.rs.client.Entity.form(DeepLDocumentRequest.builder()
            .documentKey(documentUpload.document_key())
            .build());

    var request = DeepLClient.current()
            .request()
            .path("document")
            .path(documentUpload.document_id());

    pollUntilTranslated(requestData, request, fileName);
  }

  private void pollUntilTranslated(
          Entity<Form> requestData, DeepLClient.DeepLRequest request, String fileName) {
    var securityContext = ISecurityContext.current();
    var config = TranslationServiceConfig.of(securityContext, SERVICE_ID);
    // The timeout is read from this service's configuration for the current security context each
    // time a document is translated.
    var documentTranslationTimeout = config.get(DOCUMENT_TRANSLATION_TIMEOUT_KEY, long.class);
    var maxDocumentTranslationTime = TimeUnit.SECONDS.toNanos(documentTranslationTimeout);
    // System.nanoTime measures elapsed time independently of changes to the wall clock.
    var startTime = System.nanoTime();
    // Status is checked before the timeout, so at least one status request is always made. With a
    // 2-second timeout, polls run at about 0 s and 1 s; a poll at about 2 s that is still not DONE
    // then finds elapsed time above 2 s and throws.
    while (!documentIsTranslated(requestData, request, fileName)) {
      var elapsedTime = System.nanoTime() - startTime;
      if (elapsedTime > maxDocumentTranslationTime) {
        throw new RuntimeException(
                "Translation of document '"
                        + fileName
                        + "' failed: Document translation timeout of '"
                        + documentTranslationTimeout
                        + "' seconds reached");
      }

      try {
        // Fixed one-second gap between status requests.
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
        // An interruption aborts the wait with an unchecked exception.
        throw new RuntimeException(ex);
      }
    }
  }

  private boolean documentIsTranslated(
          Entity<Form> requestData, DeepLClient.DeepLRequest request, String fileName) {
    var documentStatus = documentStatus(requestData, request);
    // QUEUED and TRANSLATING fall through to false so polling continues; ERROR stops it with the
    // service's error message.
    if (documentStatus.status() == DeepLDocumentStatusResponse.DeepLDocumentStatus.DONE) {
      return true;
    } else if (documentStatus.status() == DeepLDocumentStatusResponse.DeepLDocumentStatus.ERROR) {
      throw new RuntimeException(
              "Translation of document '" + fileName + "' failed: " + documentStatus.error_message());
    }

    return false;
  }

  private DeepLDocumentStatusResponse documentStatus(
          Entity<Form> requestData, DeepLClient.DeepLRequest request) {
    // Each poll closes its response after reading the status body.
    try (var response = request.post(requestData)) {
      checkResponse(response, "document - status");
      return response.readEntity(DeepLDocumentStatusResponse.class);
    }
  }

  private InputStream downloadDocument(DeepLDocumentUploadResponse documentUpload) {
    var requestData =
            DeepLDocumentRequest.builder().documentKey(documentUpload.document_key()).build();

    try (var response = DeepLClient.current()
            .request()
            .path("document")
            .path(documentUpload.document_id())
            .path("result")
            .post(Entity.form(requestData))) {
      checkResponse(response, "document - download");
      // Copies the whole body into memory, because the response and its stream are closed when
      // this method returns; the caller gets a stream that stays readable.
      try (var in = response.readEntity(InputStream.class)) {
        return new ByteArrayInputStream(in.readAllBytes());
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  private void checkResponse(Response response, String request) {
    // Only exactly 200 counts as success; any other code, including other 2xx codes, throws with
    // the response body read as text.
    if (response.getStatus() != 200) {
      throw new RuntimeException(
              "DeepL request '"
                      + request
                      + "' failed with status: "
                      + response.getStatus()
                      + ", body: "
                      + response.readEntity(String.class));
    }
  }

  @Override
  public Class<DeepLTranslationServiceSchema> schema() {
    return DeepLTranslationServiceSchema.class;
  }
}
