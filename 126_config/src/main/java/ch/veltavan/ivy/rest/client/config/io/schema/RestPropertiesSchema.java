package ch.veltavan.ivy.rest.client.config.io.schema;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.PropertiesProvider;

import java.util.Map;

/**
 * Properties that are contributed to the REST client via a Jax-RS ClientBuilder itself. This may for instance
 * be connection timeouts or basic authentication usage.
 */
@PropertiesProvider(RestProperties.class)
@AdditionalProperties
public interface RestPropertiesSchema extends Map<String, String>
{
  
}
