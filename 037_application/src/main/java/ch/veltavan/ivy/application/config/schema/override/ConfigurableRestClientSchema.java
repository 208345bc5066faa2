/*
 * Describes one REST client override entry in the application YAML schema; the Jackson annotations
 * give the schema its descriptions, examples and the key order Url, Features, Properties.
 */
package ch.veltavan.ivy.application.config.schema.override;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.net.URI;
import java.util.List;
import java.util.Map;

@JsonPropertyOrder({
  "Url",
  "Features",
  "Properties"
})
public class ConfigurableRestClientSchema
{
  public URI Url;

  @JsonPropertyDescription("""
    Full qualified class names, that contribute REST-client features, such as authentication.""")
  @Examples({
      "ch.veltavan.ivy.rest.client.mapper.JsonFeature",
      "ch.veltavan.ivy.rest.client.authentication.HttpBasicAuthenticationFeature"
  })
  public List<String> Features;

  // The schema for this map is resolved from a remote definition whose path contains the
  // ${config.version} placeholder.
  @JsonPropertyDescription("""
    Properties that supply dynamic values for REST-client features.""")
  @RemoteRef("/app/${config.version}/rest-clients.json#/$defs/RestProperties")
  public Map<String, String> Properties;

}
