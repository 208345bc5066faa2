package ch.veltavan.ivy.rest.client.config.io.schema.impl;

import ch.veltavan.ivy.rest.client.config.io.schema.impl.app.AppRestClientsSchema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.URI;
import java.util.Map;

/**
 * Fields are public and named exactly as the JSON keys of rest-clients.json, because the schema is
 * derived from this class; renaming a field renames the key.
 */
@SuppressWarnings("unused")
// REST Service Clients configuration file (rest-clients.json).
// Provides REST Client configurations, includes service location, attached features and properties and
// optional Service Data Objects
public class RestClientsSchema {

  public Map<String, RestClientSchema> RestClients;

  /**
   * The order interleaves the inherited Url, Features and Properties with this class's own fields.
   */
  @JsonPropertyOrder({"Name", "Url", "Icon", "Features", "Properties", "OpenAPI", "LegacyUUID"})
  public static class RestClientSchema extends AppRestClientsSchema.AppRestClient {
    public String Name;
    public String Icon;
    /**
     * Configuration for specifying a OpenAPI REST client
     * such as the target namespace for the REST Service Data Objects.
     */
    public OpenAPISchema OpenAPI;
    @Deprecated(since = "12.0.14", forRemoval = true)
    @JsonPropertyDescription("Legacy UUID of the REST client, only used for migration purposes and should not be set by users")
    public String LegacyUUID;
  }

  public static class OpenAPISchema {
    @JsonPropertyDescription("URI where the OpenAPI specification was resolved from")
    public URI SpecUrl;
    @JsonPropertyDescription("Namespace into which service data objects are generated into")
    public String Namespace;
    /**
     * Primitive, so a missing value reads as false.
     */
    public boolean ResolveFully;
  }

}
