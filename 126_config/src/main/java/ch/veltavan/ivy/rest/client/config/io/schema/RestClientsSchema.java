/*
 * Describes the shape of the REST clients configuration for JSON schema generation. It is a map of
 * client entries, each with an id, an icon, optional OpenAPI settings and a string property map
 * whose known keys come from RestProperties.
 */
package ch.veltavan.ivy.rest.client.config.io.schema;

import ch.veltavan.ivy.application.config.schema.override.ConfigurableRestClientSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.CustomType;

import java.net.URI;
import java.util.Map;
import java.util.UUID;

public class RestClientsSchema
{
  /**
   * Public fields keep their capitalized names as JSON keys, so renaming a field renames the key
   * in the configuration.
   */
  public Map<String, RestClientSchema> RestClients;

  /**
   * Listed keys are written in this order; OpenAPI is not listed, so it follows them.
   */
  @JsonPropertyOrder({"UUID", "Url", "Icon" , "Features", "Properties"})
  public static class RestClientSchema extends ConfigurableRestClientSchema
  {
    public UUID UUID;
    public String Icon;
    public OpenAPISchema OpenAPI;
    
    // The generated schema shows this map as RestPropertiesSchema rather than a plain string map.
    @JsonPropertyDescription("Properties that supply dynamic values for REST-client features.")
    @CustomType(RestPropertiesSchema.class)
    @JsonProperty("Properties")
    public Map<String, String> Properties;
  }

  public static class OpenAPISchema
  {
    @JsonPropertyDescription("URI where the OpenAPI specification was resolved from")
    public URI SpecUrl;
    
    @JsonPropertyDescription("Namespace into which service data objects are generated into")
    public String Namespace;
    
    public boolean ResolveFully;
    
  }
}
