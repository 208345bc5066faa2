/*
 * Marks string-to-string properties maps whose documented keys come from RestProperties while
 * still allowing other keys.
 */
package ch.veltavan.ivy.rest.client.config.io.schema.impl;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.PropertiesProvider;

import java.util.Map;

@PropertiesProvider(RestProperties.class)
@AdditionalProperties
public interface RestPropertiesSchema extends Map<String, String> {

}
