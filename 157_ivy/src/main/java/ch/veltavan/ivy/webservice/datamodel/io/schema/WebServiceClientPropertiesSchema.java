/*
 * Schema for a client's Properties: a string map whose known keys come from WsProperties, with
 * extra keys allowed.
 */
package ch.veltavan.ivy.webservice.datamodel.io.schema;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.PropertiesProvider;

import java.util.Map;

@PropertiesProvider(WsProperties.class)
@AdditionalProperties
public interface WebServiceClientPropertiesSchema extends Map<String, String> {}
