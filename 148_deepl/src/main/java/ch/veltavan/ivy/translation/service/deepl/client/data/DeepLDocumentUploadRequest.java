/*
 * Builds the multipart upload body for document translation. The builder collects the file name,
 * input stream, languages and extra parameters, and build turns them into form fields followed by
 * one file part.
 */
package ch.veltavan.ivy.translation.service.deepl.client.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPart;

public interface DeepLDocumentUploadRequest {

  static Builder builder() {
    return new Builder();
  }

  public class Builder {

    private String fileName;
    private InputStream in;
    private Locale source_lang;
    private Locale target_lang;
    /**
     * Filled with putAll, so later calls add or overwrite keys without changing the caller's map;
     * a null map throws NullPointerException.
     */
    private final Map<String, Object> additionalParameters = new HashMap<>();

    public Builder fileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public Builder in(InputStream in) {
      this.in = in;
      return this;
    }

    public Builder sourceLang(Locale source_lang) {
      this.source_lang = source_lang;
      return this;
    }

    public Builder targetLang(Locale target_lang) {
      this.target_lang = target_lang;
      return this;
    }

    public Builder additionalParameters(Map<String, Object> additionalParameters) {
      this.additionalParameters.putAll(additionalParameters);
      return this;
    }

    public MultiPart build() {
      try (var requestData = new FormDataMultiPart()) {
        // source_lang is optional and left out when unset; locales go out as language tags, so
        // Locale.of("de", "CH") becomes "de-CH".
        if (source_lang != null) {
          requestData.field("source_lang", source_lang.toLanguageTag());
        }
        // Every extra value is sent as its toString text, so a null value throws
        // NullPointerException; a key named source_lang or target_lang adds a second field with
        // that name.
        additionalParameters.forEach((key, value) -> requestData.field(key, value.toString()));
        // target_lang is required: if it was never set, calling toLanguageTag on null throws
        // NullPointerException.
        requestData.field("target_lang", target_lang.toLanguageTag());
        // The file part goes last, named file, with the given file name and octet-stream type, and
        // its content streams from the caller's input stream.
        return requestData.bodyPart(
                new FormDataBodyPart(
                        FormDataContentDisposition.name("file").fileName(fileName).build(),
                        in,
                        MediaType.APPLICATION_OCTET_STREAM_TYPE)
        );
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }
}
