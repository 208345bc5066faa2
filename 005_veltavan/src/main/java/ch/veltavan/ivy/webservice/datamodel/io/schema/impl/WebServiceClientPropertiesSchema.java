package ch.veltavan.ivy.webservice.datamodel.io.schema.impl;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.PropertiesProvider;

import java.util.Map;

/**
 * A bunch of supported ways to tweak web-client configuration.
 */
@PropertiesProvider(WsProperties.class)
@AdditionalProperties
public interface WebServiceClientPropertiesSchema extends Map<String, String>{}
