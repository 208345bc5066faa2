/*
 * Declares the DeepL configuration entries with their schema descriptions, defaults and examples:
 * endpoint, password-marked API key and document timeout. The field names match the "Endpoint" and
 * "ApiKey" keys that DeepLClientImpl watches for changes.
 */
package ch.veltavan.ivy.translation.service.deepl.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

public class DeepLTranslationServiceSchema {

  @JsonPropertyDescription("The URL endpoint of DeepL.")
  @JsonProperty(defaultValue = "https://api.deepl.com/v2")
  @Examples({
    "https://api.deepl.com/v2",
    "https://api-free.deepl.com/v2"
  })
  public String Endpoint;

  @JsonPropertyDescription("The API key to authenticate against DeepL.")
  @Password
  public String ApiKey;

  /**
   * Given in seconds, so the default 300 allows five minutes before the error.
   */
  @JsonPropertyDescription("The maximum time to wait for document translation, in seconds. If this timeout is exceeded, an error is thrown.")
  @JsonProperty(defaultValue = "300")
  @Examples({
    "300"
  })
  public long DocumentTranslationTimeout;
}
