/*
 * Describes the application-level rest-clients.json layout as a map from client name to URL,
 * feature class names and string properties. The Feature constants hold fully qualified class
 * names and serve as the Features examples. The Properties field is typed for the schema as
 * RestPropertiesSchema, so its documented keys come from RestProperties.
 */
package ch.veltavan.ivy.rest.client.config.io.schema.impl.app;

import ch.veltavan.ivy.rest.client.config.io.schema.impl.RestPropertiesSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.CustomType;
import io.github.axonivy.json.schema.annotations.Examples;

import java.net.URI;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
// REST Service Clients configuration file (rest-clients.json).
// Provides REST Client configurations, includes service location, attached features and properties
public class AppRestClientsSchema {

  public Map<String, AppRestClient> RestClients;

  public interface Feature {

    /**
     * These are plain class-name strings; the annotations only use them as examples.
     */
    String JSON = "ch.veltavan.ivy.rest.client.mapper.JsonFeature";
    String CSRF = "ch.veltavan.ivy.rest.client.security.CsrfHeaderFeature";
    String MULTIPART = "org.glassfish.jersey.media.multipart.MultiPartFeature";

    interface Auth {
      String BASIC = "ch.veltavan.ivy.rest.client.authentication.HttpBasicAuthenticationFeature";
      String BASIC_DIGEST = "ch.veltavan.ivy.rest.client.authentication.HttpBasicOrDigestAuthenticationFeature";
      String DIGEST = "ch.veltavan.ivy.rest.client.authentication.HttpDigestAuthenticationFeature";
      /**
       * This is the only Feature constant not listed in the Features examples below.
       */
      @Deprecated(forRemoval = true, since="12.0.16")
      String NTLM = "ch.veltavan.ivy.rest.client.authentication.NtlmAuthenticationFeature";
    }
  }

  /**
   * Fixes the serialized order of the three fields; subclasses declare their own order.
   */
  @JsonPropertyOrder({ "Url", "Features", "Properties" })
  public static class AppRestClient {
    public URI Url;

    @JsonPropertyDescription("Full qualified class names, that contribute REST-client features, such as authentication.")
    @Examples({
        Feature.JSON,
        Feature.CSRF,
        Feature.MULTIPART,
        Feature.Auth.BASIC,
        Feature.Auth.BASIC_DIGEST,
        Feature.Auth.DIGEST,
    })
    public List<String> Features;
    // CustomType replaces the plain map with RestPropertiesSchema in the generated schema, which
    // brings in the contributed keys and permits additional ones.
    @JsonPropertyDescription("Properties that supply dynamic values for REST-client features.")
    @CustomType(RestPropertiesSchema.class)
    @JsonProperty("Properties")
    public Map<String, String> Properties;
  }
}
