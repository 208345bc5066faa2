/*
 * Base configuration schema for a translation service, holding an endpoint and an API key;
 * TranslationServiceSpi.schema returns it unless overridden.
 */
package ch.veltavan.ivy.translation.service.schema;

import ch.veltavan.ivy.config.schema.yaml.Password;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;

/**
 * Basic schema of all machine translation
 */
public class TranslationServiceSchema {

  @JsonPropertyDescription("The URL endpoint of the translation service.")
  public String Endpoint;

  @JsonPropertyDescription("The API key to authenticate against the translation service.")
  @Password
  public String ApiKey;

}
